package com.brividex.cloud;

/**
 * Constants shared by the app and the cloud library.
 */
public final class cloudConstants {
	/** Connection types, as Functions.checkNet gives them. */
	public final static int CONNECTIONTYPE_NONE = 0;
	public final static int CONNECTIONTYPE_GSM = 1;
	public final static int CONNECTIONTYPE_WIFI = 2;

	/** Open modes of CStreamFile; a mode with the write bit creates a missing file. */
	public final static int NFF_READ = 1;
	public final static int NFF_WRITE = 2;
	public final static int NFF_READWRITE = NFF_READ | NFF_WRITE;

	/** Seek origins of a stream. */
	public final static int NFILE_BEGIN = 0;
	public final static int NFILE_CURRENT = 1;
	public final static int NFILE_END = 2;

	/** Results of a stream read, write or seek. */
	public final static int NSTRM_OK = 0;
	public final static int NSTRM_EOF = 1;
	public final static int NSTRM_ERROR = -1;

	/** A device message frame: a 4-letter tag, then a 4-byte length. */
	public final static int RPC_PROTOCOL_TAG_LENGH = 4;
	public final static int RPC_PROTOCOL_LENGHT_LENGH = 4;

	/** What COudieRpc.ComputeRpc found in a message: an error or a response payload. */
	public final static int RPC_COMPUTE_OUTPUT_TYPE_PAYLOAD_EROR = 1;
	public final static int RPC_COMPUTE_OUTPUT_TYPE_PAYLOAD_RSPN = 2;

	/** The LiveTrack24 tracking profile whose settings the app gives. */
	public final static int LT24_PROFILE_ID_APP_DEFINED = 1;
}
