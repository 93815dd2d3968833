package com.brividex.nuilibs;

import android.os.SystemClock;

import com.brividex.cloud.CJOudieDevice;
import com.brividex.cloud.CJRpcError;
import com.brividex.cloud.COudieRpc;
import com.brividex.cloud.CStreamBase;
import com.brividex.cloud.CStreamMemory;
import com.brividex.cloud.CTrace;
import com.brividex.cloud.cloudConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Frames RPC messages over Bluetooth as "STRT", a 4-byte big-endian length, the payload, then
 * "ENDD".
 */
public class OudieRpc {

    public static boolean ALTERNATE_MODE_ENABLED;
    public static final boolean MEASURE_SPEED = false;
    public static final boolean FAST_READ = true;    //careful, it shouldn't never be typed to 'false'... it is here to be used only for test reasons!
    public static final int PROGRESS_LIMIT_BYTES = 10000;
    public static final int PROGRESS_WRITE_BLOCKSIZE_BYTES = 512;
    public static final int WORKAROUND_SLEEP_MS = 20;
    public static final String RPC_TAG_START = "STRT";
    public static final String RPC_TAG_END = "ENDD";

    /**
     * converts a CStreamBase into a binary buffered String
     *
     * @param stream CStreamBase
     * @return String
     */
    public static String streamToString(CStreamBase stream) {
        if (stream == null)
            return null;
        int bufferSize = 128;
        byte[] buffer = new byte[bufferSize];
        int[] actualBytes = new int[1];
        int[] filePosition = new int[1];
        StringBuilder serializedString = new StringBuilder();

        // Rewinds first so the whole stream is serialized, whatever its current position.
        stream.SeekBytes(0, (short) cloudConstants.NFILE_BEGIN, filePosition);

        while (cloudConstants.NSTRM_OK == stream.ReadBytes(buffer, bufferSize, actualBytes)) {
            for (int i = 0; i < actualBytes[0]; i++) {
                // Bytes of 0x80 and above sign-extend to chars 0xFF80..0xFFFF. The (byte) cast in
                // getBytesFromString keeps only the low 8 bits, so a round trip restores the
                // original bytes.
                serializedString.append((char) buffer[i]);
            }
        }

        return serializedString.toString();
    }

    /**
     * converts an ASCII String into a byte array
     *
     * @param data String
     * @return byte[]
     */
    public static byte[] getBytesFromString(String data) {
        // One byte per char. Chars above 0xFF lose their high bits.
        byte[] bytes = new byte[data.length()];
        for (int i = 0; i < data.length(); i++) {
            bytes[i] = (byte)data.charAt(i);
        }
        return bytes;
    }

    /**
     * converts a binary buffered String into a CStreamMemory
     *
     * @param data String
     * @return CStreamMemory, null if data is null or empty
     */
    public static CStreamMemory stringToStream(String data) {
        if (data != null && data.length() > 0) {
            int[] actualBytes = new int[1];

            CStreamMemory stream = new CStreamMemory();

            byte[] bytes = getBytesFromString(data);
            stream.WriteBytes(bytes, data.length(), actualBytes);
            // Rewinds so the reader starts at 0. actualBytes is reused as the position
            // out-parameter.
            stream.SeekBytes(0, (short) cloudConstants.NFILE_BEGIN, actualBytes);

            return stream;
        } else return null;
    }

    /**
     * Reads a RPC message from the provided InputStream.
     *
     * @param stream  InputStream
     * @param timeout int milliseconds
     * @return String, null on failure
     */
    static public String readFromBt(InputStream stream, int timeout, BTProgressCallBack callBack) {

        if (callBack !=null)
            callBack.TransferProgress(0, -1);   //start transfer progress

        // The watchdog closes the stream when no data arrives within timeout ms. The blocked read
        // then ends with IOException, which returns null, as does the end of the stream.
        WaitTimeOut waitTimeOut = null;
        if (timeout > 0) {
            waitTimeOut = new WaitTimeOut(stream, timeout);
            Thread timeOutWaiter = new Thread(waitTimeOut);
            timeOutWaiter.setName("Wait-timeout-ReadFromBt");
            timeOutWaiter.start();
        }

        StringBuilder messageBuilder = new StringBuilder();

        int toReadBytes = -1;


        boolean headerFound = false;
        int readSize = 16;

        int bytesReadCounter = 0;
        int bytesIgnored;
        String beforeHeader = "";
        boolean messageComplete;
        do {
            byte[] buffer = new byte[readSize];
            int read = -1;
            String dataRead = "";

            try {
                read = stream.read(buffer, 0, readSize);
                // The other side closed the connection: no more data will come.
                if (read < 0)
                    throw new IOException("end of stream");
                // The first read takes at most 16 bytes, and every later read takes up to 2048.
                if (FAST_READ && readSize == 16)
                    readSize = 2048;

                if (waitTimeOut != null) {
                    // Each completed read restarts the watchdog, so timeout limits the gap between
                    // reads, not the whole message.
                    waitTimeOut.resetStart();
                }

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < read; i++) {
                    if (i < readSize)
                        sb.append((char) (buffer[i]));
                }
                dataRead = sb.toString();
            } catch (IOException e) {
                CTrace.Log("OudieLive - OudieRpc - ReadFromBT IOException:\n" + e.getMessage());
                e.printStackTrace();
                if (waitTimeOut != null) {
                    waitTimeOut.stop();
                }
                return null;
            }



            //window of tag may overlap on more than one read:
            //the last (tag length - 1) chars already stored are prepended to the new data
            //and skipped again when the data is appended to messageBuilder
            if (bytesReadCounter >= cloudConstants.RPC_PROTOCOL_TAG_LENGH - 1) {
                String fusion = messageBuilder.substring(bytesReadCounter - (cloudConstants.RPC_PROTOCOL_TAG_LENGH - 1));
                dataRead = fusion + dataRead;

                bytesIgnored = fusion.length();
            } else {
                bytesIgnored = 0;
            }


            int i = 0;
            if (!headerFound) {
                dataRead = beforeHeader + dataRead;
                for (i = 0; i < dataRead.length(); i++) {
                    // Only offsets where a whole tag still fits are tested. A header split across
                    // reads is found next time, as the data before the header is kept and
                    // prepended.
                    if (dataRead.length() >= i + cloudConstants.RPC_PROTOCOL_TAG_LENGH) {
                        //check if we have tag start
                        StringBuilder tagCheck = new StringBuilder();
                        for (int j = 0; j < cloudConstants.RPC_PROTOCOL_TAG_LENGH; j++) {
                            tagCheck.append(dataRead.charAt(i+j));
                        }
                        if (tagCheck.length() > 0){
                            if (tagCheck.toString().equals(OudieRpc.RPC_TAG_START)) {
                                if (callBack !=null)
                                    callBack.setStartTimeToNow();
                                i += cloudConstants.RPC_PROTOCOL_TAG_LENGH;
                                // The header is the tag followed by the 4 length bytes. When they
                                // have not arrived yet, progress is reported with an unknown total
                                // (-1) and the header is read again with the next data.
                                if (dataRead.length() >= i + cloudConstants.RPC_PROTOCOL_LENGHT_LENGH) {
                                    byte[] length = new byte[cloudConstants.RPC_PROTOCOL_LENGHT_LENGH];
                                    for (int j = 0; j < cloudConstants.RPC_PROTOCOL_LENGHT_LENGH; j++) {
                                        length[j] = (byte)dataRead.charAt(i++);
                                    }
                                    toReadBytes = fourBytesToInt(length);
                                    // A length with the top bit set decodes as negative and aborts
                                    // the read.
                                    if (toReadBytes < 0) {
                                        CTrace.Log("OudieLive - OudieRpc - ReadFromBT invalid length: " + toReadBytes);
                                        if (waitTimeOut != null) {
                                            waitTimeOut.stop();
                                        }
                                        return null;
                                    }
                                    if (callBack !=null && bytesReadCounter>0) {
                                        callBack.TransferProgress(bytesReadCounter, toReadBytes);   //transfer progress... bytesReadCounter bytes from toReadBytes
                                    }
                                    CTrace.Log("OudieLive - OudieRpc - ReadFromBT Expected: " + toReadBytes);
                                } else {
                                    if (callBack !=null) {
                                        callBack.TransferProgress(bytesReadCounter, -1);   //transfer progress... just read header
                                    }
                                }
                                // The prepended tail lies before i, so nothing more is skipped in
                                // this read.
                                bytesIgnored = 0;
                                headerFound = toReadBytes >= 0;
                                break;
                            }
                        }
                    }
                }
                if (!headerFound)
                    beforeHeader = dataRead;
            }
            messageComplete = false;
            if (headerFound) {
                //message data starts right after the header (or at 0 in later reads)
                for (; i < dataRead.length(); i++) {

                    //skip the chars prepended from the previous read
                    if (bytesIgnored > 0) {
                        bytesIgnored--;
                        continue;
                    }

                    messageBuilder.append(dataRead.charAt(i));
                    bytesReadCounter++;

                    if (callBack !=null) {  //here we transfer progress... bytesReadCounter bytes from toReadBytes
                        callBack.TransferProgress(bytesReadCounter, toReadBytes);

                    }

                    // Stops at exactly the declared length. Further bytes in this read are
                    // discarded, and the ENDD trailer is not checked here.
                    if (bytesReadCounter == toReadBytes) {
                        messageComplete = true;
                        break;
                    }
                }
            }
        } while (!messageComplete || bytesReadCounter <= 0);

        if (bytesIgnored > 0) {
            messageBuilder.delete(bytesReadCounter - bytesIgnored, bytesReadCounter);
        }
        if (waitTimeOut != null) {
            waitTimeOut.stop();
        }
        CTrace.Log("OudieLive - OudieRpc - ReadFromBT read:" + messageBuilder.length());
        // A payload of exactly "PONG" is not returned. The next message is read in its place, with
        // a new watchdog.
        if(messageBuilder.toString().compareTo("PONG") == 0) {
            CTrace.Log("OudieLive - OudieRpc - PONG identified RECURSIVE CALL readFromBt:");
            return readFromBt(stream, timeout, callBack);

        }
        else
            return messageBuilder.toString();
    }

    /**
     * converts 4 bytes into a 32-bit integer. the result will be negative if the most significant bit of the old 32-bit integer is set, as it's used as the signal bit
     *
     * @param byteArray 4-bytes w/ valid binary data
     * @return int
     */
    static public int fourBytesToInt(byte[] byteArray) {
        // Big-endian, so {0,0,1,0} gives 256. Only the first four bytes are used.
        return ByteBuffer.wrap(byteArray).getInt();
    }

    /**
     * converts a 32-bit integer into 4 bytes. OBS: this is signal sensitive
     *
     * @param x 32-bit integer value
     * @return byte[]
     */
    static public byte[] intToFourBytes(int x) {
        // Big-endian, so 256 gives {0,0,1,0}.
        return ByteBuffer.allocate(4).putInt(x).array();
    }

    /**
     * Writes a RPC message to the provided OutputStream prefixed with SERN to identify the device
     *
     * @param stream OutputStream
     * @param data   String
     * @param oudie  CJOudieDevice
     * @return boolean
     */
    static public boolean writeToBT(OutputStream stream, String data, CJOudieDevice oudie, BTProgressCallBack callBack) {
        try {
            String sernStr = null;

            // A SERN block is sent only when the device has a non-empty serial.
            if (oudie != null && oudie.getSerial() != null && oudie.getSerial().length() > 0) {
                CStreamMemory memStream = new CStreamMemory();
                COudieRpc.EncodeSERN(oudie, memStream);
                sernStr = OudieRpc.streamToString(memStream);
            }

            int sernLength = 0;

            if (sernStr != null)
                sernLength = sernStr.length();

            // The header length covers SERN plus data, not STRT, the length itself or ENDD. For
            // example, a 20-char SERN and 100 data chars give 120.
            int fullDataLength = sernLength + data.length();
            byte[] length = OudieRpc.intToFourBytes(fullDataLength);
            byte[] start = OudieRpc.getBytesFromString(OudieRpc.RPC_TAG_START);
            byte[] fullHeader = new byte[start.length + length.length];

            int headerPos = 0;
            for (int i = 0; i < start.length; i++) {
                fullHeader[headerPos++] = start[i];
            }

            for (int i = 0; i < length.length; i++) {
                fullHeader[headerPos++] = length[i];
            }

            // Checked after the header is built. A null stream ends up returning false through the
            // catch.
            if (stream == null)
                throw new IOException("writeToBT failed, OutputStream is null!!!");

            // Without a callback, each part is written in one piece.
            if(callBack == null) {
                stream.write(fullHeader);
                stream.flush();
                if (sernStr != null) {
                    stream.write(OudieRpc.getBytesFromString(sernStr));
                    stream.flush();
                }
                byte[] dataBytes = OudieRpc.getBytesFromString(data);

                CTrace.Log("\"OudieLive - OudieRpc - writeToBT WRITE TO OUDIE (" + data.length() + "/" + dataBytes.length + ")\n");
                stream.write(dataBytes);
                stream.flush();
                stream.write(getBytesFromString(RPC_TAG_END));
                stream.flush();
            }
            else{
                callBack.setStartTimeToNow();
                callBack.TransferProgress(0, fullDataLength);
                stream.write(fullHeader);
                stream.flush();
                callBack.TransferProgress(fullHeader.length, fullDataLength);

                if (sernStr != null) {
                    stream.write(OudieRpc.getBytesFromString(sernStr));
                    stream.flush();
                    callBack.TransferProgress(sernLength, fullDataLength);
                }
                byte[] dataBytes = OudieRpc.getBytesFromString(data);

                CTrace.Log("\"OudieLive - OudieRpc - writeToBT WRITE TO OUDIE BY CHUNKS (" + data.length() + "/" + dataBytes.length + ")\n");
                int chunkEnd, chunkStart = 0;
                while (chunkStart < dataBytes.length) {
                    // chunkEnd is the exclusive end index. For example, 1300 bytes are sent as
                    // 0-512, 512-1024 and 1024-1300.
                    chunkEnd = chunkStart + PROGRESS_WRITE_BLOCKSIZE_BYTES;
                    if (chunkEnd > dataBytes.length) {
                        chunkEnd = dataBytes.length;
                    }
                    stream.write(Arrays.copyOfRange(dataBytes, chunkStart, chunkEnd));
                    stream.flush();
                    // Reports the data end offset so far, without the header or SERN bytes.
                    callBack.TransferProgress(chunkEnd, fullDataLength);
                    // Adds a 20 ms pause after each chunk only in alternate mode.
                    if(ALTERNATE_MODE_ENABLED){
                        SystemClock.sleep(WORKAROUND_SLEEP_MS);
                    }
                    chunkStart+=PROGRESS_WRITE_BLOCKSIZE_BYTES;
                }
                callBack.TransferProgress(fullDataLength, fullDataLength);
                // The trailer follows the payload and is not counted in the header length.
                stream.write(getBytesFromString(RPC_TAG_END));
                stream.flush();
            }
            CTrace.Log("OudieLive - OudieRpc - WriteToBT: " + (sernLength + data.length()) + " (" + fullDataLength + ")");
            return true;
        } catch (IOException e) {
            CTrace.Log("OudieLive - OudieRpc - WriteToBT IOException:\n" + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * this method will store inside the outStream the content of a payload unzipped("plain" json)
     *
     * @param payloadData String
     * @param outStream   CStreamBase
     * @return true if success, false on failure
     */
    static public boolean getUnzippedPayload(String payloadData, CStreamBase outStream) {
        // Single-element arrays serve as out-parameters for ComputeRpc.
        int[] errorCode = new int[1];
        String[] errorStr = new String[1];
        CJOudieDevice device = new CJOudieDevice();
        int[] rpcOutputType = new int[1];

        int connectionType = cloudConstants.CONNECTIONTYPE_GSM | cloudConstants.CONNECTIONTYPE_WIFI;
        CStreamBase inputStream = stringToStream(payloadData);
        COudieRpc.ComputeRpc(inputStream, outStream, device, rpcOutputType, connectionType, errorCode, errorStr);
        // Success requires a zero error code, empty error text, and an output type equal to one of
        // these two payload types.
        boolean isPayloadOutput = rpcOutputType[0] == cloudConstants.RPC_COMPUTE_OUTPUT_TYPE_PAYLOAD_EROR || rpcOutputType[0] == cloudConstants.RPC_COMPUTE_OUTPUT_TYPE_PAYLOAD_RSPN;
        return (errorCode[0] == 0 && errorStr[0].length() == 0 && isPayloadOutput);
    }

    /**
     * Starts as code 0 with "Unknown error". These are overwritten only when the payload unpacks
     * successfully.
     */
    static public CJRpcError decodeErrorContent(String payloadDataBase64) {
        CJRpcError rpcError = new CJRpcError();
        rpcError.setCode(0);
        rpcError.setErrors("Unknown error");
        CStreamMemory unzippedOutput = new CStreamMemory();
        if (getUnzippedPayload(payloadDataBase64, unzippedOutput)) {
            COudieRpc.DecodeEROR(unzippedOutput, rpcError);
        }
        // unzippedOutput is deleted on both paths before returning.
        unzippedOutput.delete();
        return rpcError;
    }

    /**
     * Watchdog that polls every 100 ms. It closes the stream once timeOut ms pass since it started
     * or since the last resetStart(). stop() ends it without closing the stream.
     */
    public static class WaitTimeOut implements Runnable {
        InputStream stream;
        int timeOut;
        volatile long start;
        volatile boolean run = true;

        public WaitTimeOut(InputStream stream, int timeOut) {
            this.stream = stream;
            this.timeOut = timeOut;

        }

        @Override
        public void run() {
            // Timing starts when the thread runs, not when the object is built.
            start = System.currentTimeMillis();

            while (run) {

                if (System.currentTimeMillis() - start >= timeOut) {
                    CTrace.Log("OudieLive - OudieRpc - WaitTimeOut - ReadFromBT TIMEOUT");
                    try {
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // One-shot: the thread exits after closing the stream.
                    run = false;
                } else {
                    SystemClock.sleep(100);
                }
            }
        }

        synchronized public void resetStart() {
            start = System.currentTimeMillis();
        }

        synchronized public void stop() {
            run = false;
        }
    }
}
