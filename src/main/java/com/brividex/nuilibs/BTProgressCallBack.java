package com.brividex.nuilibs;

/**
 * Progress of a transfer to or from a device over Bluetooth. A size of -1 means the size is not
 * known yet.
 */
public interface BTProgressCallBack {
	public boolean TransferProgress(long pos, long size);

	public void setStartTimeToNow();
}
