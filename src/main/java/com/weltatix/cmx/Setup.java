package com.weltatix.cmx;

import com.weltatix.CMXcolor.SetMeasure;
import com.weltatix.util.BinaryFile;

import java.io.ByteArrayInputStream;

/**
 * One 528-byte setup record of a CMX / UMX2 / CMX Color setup file (.CSX), shown in the CMX Color
 * setup window. Record layout (big-endian, int 2 bytes, long 4, float 4):
 *   0 name 21, 21 note 21, 42 CRC of bytes 0-41,
 *  44 flags (bits 11-14 measMode, 8-10 displayMode, 6-7 alarmOn, 5 scanOn, 2 custom material,
 *     0-1 pulse width), 46 two bytes, 48 materialType, 49 probe index, 50 probe name 21,
 *  71 pulser byte, 72 probe flags (bits 0-3 pulse-echo, coat, temp,
 *     echo-echo), 74 seven 50-byte measure blocks, 424 ten bytes,
 * 434 sixteen floats (probe delay ... high limit), 498 four floats,
 * 514 CRC of bytes 44-513, 516 twelve bytes.
 * Bytes not interpreted are written back as read; a record whose CRC fails is marked deleted and
 * written back unchanged.
 */
public class Setup extends com.weltatix.CMXcolor.Setup {

    public static final int RECORD_SIZE = 528;
    public static final int MEAS_SIZE = 50;

    /**
     * The record as read, for the bytes not interpreted.
     */
    private byte[] record;

    public Setup(byte[] record, SetupList setupList, int index) throws Exception {
        this.record = record;
        this.setupList = setupList;
        this.index = index;

        BinaryFile inFile = new BinaryFile(new ByteArrayInputStream(record));
        inFile.clearCRC();
        name = inFile.getString(21);
        note = inFile.getString(21);
        int computedCRC = inFile.getCRC();
        isDeleted = (computedCRC != inFile.getUnsignedInt());

        inFile.clearCRC();
        flags = inFile.getUnsignedInt();
        measMode = (0xF & (flags >> 11));
        displayMode = (0x7 & (flags >> 8));
        alarmOn = (0x3 & (flags >> 6));
        scanOn = (1 == (0x1 & (flags >> 5)));
        isCustomMatl = (1 == (0x1 & (flags >> 2)));
        pulseWidth = (0x3 & flags);
        inFile.getChar();
        inFile.getChar();
        materialType = inFile.getChar();
        currProbeIndex = inFile.getChar();
        nameProbe = inFile.getString(21);
        strangeMysteryFlag = inFile.getChar();
        probeFlags = inFile.getUnsignedInt();
        canEchoEcho = (1 == (0x1 & (probeFlags >> 3)));
        canPulseEchoTemp = (1 == (0x1 & (probeFlags >> 2)));
        canPulseEchoCoat = (1 == (0x1 & (probeFlags >> 1)));
        canPulseEcho = (1 == (0x1 & probeFlags));

        for (int i = 0; i < NUM_MEAS; i++) {
            setMeas[i] = readMeas(inFile);
        }
        for (int i = 0; i < 10; i++) {
            inFile.getChar();
        }
        probeDelay = inFile.getFloat();
        onePointCalTime = inFile.getFloat();
        onePointCalLength = inFile.getFloat();
        twoPointCalTime = inFile.getFloat();
        twoPointCalLength = inFile.getFloat();
        systemVelocity = inFile.getFloat();
        probeZeroFudge = inFile.getFloat();
        coatVolocity = inFile.getFloat();
        onePointCoatTime = inFile.getFloat();
        onePointCoatLength = inFile.getFloat();
        twoPointCoatTime = inFile.getFloat();
        twoPointCoatLength = inFile.getFloat();
        b_StartDelay = inFile.getFloat();
        b_DepthWidth = inFile.getFloat();
        lowLimit = inFile.getFloat();
        highLimit = inFile.getFloat();
        for (int i = 0; i < 4; i++) {
            inFile.getFloat();
        }
        int computedCRCpart2 = inFile.getCRC();
        // Either CRC failing locks the setup out.
        isDeleted = isDeleted || (computedCRCpart2 != inFile.getUnsignedInt());
    }

    /**
     * One measure block: flags (bit 7 dual pulse, bits 5-6 channel, bit 4 AGC), a spare byte,
     * then the gate 1, 2 and 3 values, each followed by a spare byte.
     */
    private static SetMeasure readMeas(BinaryFile bf) throws Exception {
        SetMeasure m = new SetMeasure();
        int n = bf.getChar();
        m.dualPulse = (1 == (0x1 & (n >> 7)));
        m.channel = (3 & (n >> 5));
        m.useAgc = (1 == (0x1 & (n >> 4)));
        bf.getChar();
        m.zoom = bf.getInt();
        m.delay = bf.getLong();
        m.gain = bf.getInt();
        m.startTime = bf.getLong();
        m.stopTime = (int) bf.getLong();
        m.holdOff = bf.getInt();
        m.threshold = bf.getChar();
        m.agcTarget = bf.getChar();
        m.agcMaxGain = bf.getInt();
        m.numGates = bf.getChar();
        bf.getChar();
        m.startTimeG2 = bf.getLong();
        m.stopTimeG2 = (int) bf.getLong();
        m.holdOffG2 = bf.getInt();
        m.thresholdG2 = bf.getChar();
        bf.getChar();
        m.startTimeG3 = bf.getLong();
        m.stopTimeG3 = (int) bf.getLong();
        m.holdOffG3 = bf.getInt();
        m.thresholdG3 = bf.getChar();
        bf.getChar();
        return m;
    }

    /**
     * Writes the record in the layout it was read in, with the current values and new CRCs.
     */
    public void writeFile(BinaryFile outFile) throws Exception {
        if (isDeleted) {
            putRaw(outFile, 0, RECORD_SIZE);
            return;
        }
        outFile.clearCRC();
        putText(outFile, name, 0, 21);
        putText(outFile, note, 21, 21);
        outFile.putInt(outFile.getCRC());

        outFile.clearCRC();
        flags &= 0x8018;
        flags |= (measMode << 11);
        flags |= (displayMode << 8);
        flags |= (alarmOn << 6);
        flags |= (scanOn ? 1 : 0) << 5;
        flags |= (isCustomMatl ? 1 : 0) << 2;
        flags |= pulseWidth;
        outFile.putInt(flags);
        putRaw(outFile, 46, 48);
        outFile.putChar(materialType);
        outFile.putChar(currProbeIndex);
        putText(outFile, nameProbe, 50, 21);
        outFile.putChar(strangeMysteryFlag);
        probeFlags &= ~0xF;
        probeFlags |= (canEchoEcho ? 1 : 0) << 3;
        probeFlags |= (canPulseEchoTemp ? 1 : 0) << 2;
        probeFlags |= (canPulseEchoCoat ? 1 : 0) << 1;
        probeFlags |= (canPulseEcho ? 1 : 0);
        outFile.putInt(probeFlags);
        for (int i = 0; i < NUM_MEAS; i++) {
            writeMeas(outFile, setMeas[i], 74 + i * MEAS_SIZE);
        }
        putRaw(outFile, 424, 434);
        outFile.putFloat(probeDelay);
        outFile.putFloat(onePointCalTime);
        outFile.putFloat(onePointCalLength);
        outFile.putFloat(twoPointCalTime);
        outFile.putFloat(twoPointCalLength);
        outFile.putFloat(systemVelocity);
        outFile.putFloat(probeZeroFudge);
        outFile.putFloat(coatVolocity);
        outFile.putFloat(onePointCoatTime);
        outFile.putFloat(onePointCoatLength);
        outFile.putFloat(twoPointCoatTime);
        outFile.putFloat(twoPointCoatLength);
        outFile.putFloat(b_StartDelay);
        outFile.putFloat(b_DepthWidth);
        outFile.putFloat(lowLimit);
        outFile.putFloat(highLimit);
        putRaw(outFile, 498, 514);
        outFile.putInt(outFile.getCRC());
        putRaw(outFile, 516, RECORD_SIZE);
    }

    private void writeMeas(BinaryFile bf, SetMeasure m, int at) throws Exception {
        int n = record[at] & 0x0F;
        n |= (m.dualPulse ? 1 : 0) << 7;
        n |= (3 & m.channel) << 5;
        n |= (m.useAgc ? 1 : 0) << 4;
        bf.putChar(n);
        putRaw(bf, at + 1, at + 2);
        bf.putInt(m.zoom);
        bf.putLong(m.delay);
        bf.putInt(m.gain);
        bf.putLong(m.startTime);
        bf.putLong(m.stopTime);
        bf.putInt(m.holdOff);
        bf.putChar(m.threshold);
        bf.putChar(m.agcTarget);
        bf.putInt(m.agcMaxGain);
        bf.putChar(m.numGates);
        putRaw(bf, at + 25, at + 26);
        bf.putLong(m.startTimeG2);
        bf.putLong(m.stopTimeG2);
        bf.putInt(m.holdOffG2);
        bf.putChar(m.thresholdG2);
        putRaw(bf, at + 37, at + 38);
        bf.putLong(m.startTimeG3);
        bf.putLong(m.stopTimeG3);
        bf.putInt(m.holdOffG3);
        bf.putChar(m.thresholdG3);
        putRaw(bf, at + 49, at + 50);
    }

    /**
     * A text field: the bytes as read while the text is unchanged, else the new text.
     */
    private void putText(BinaryFile bf, String s, int at, int len) throws Exception {
        BinaryFile old = new BinaryFile(new ByteArrayInputStream(record, at, len));
        if (old.getString(len).equals(s))
            putRaw(bf, at, at + len);
        else
            bf.putString(s, len);
    }

    private void putRaw(BinaryFile bf, int from, int to) throws Exception {
        for (int i = from; i < to; i++) {
            bf.putChar(record[i] & 0xFF);
        }
    }

    public String measType() {
        return measType(measMode);
    }

    public String ascanType() {
        return ascanType(displayMode);
    }

    /**
     * A threshold as its distance from 127 in steps of 6: 100 gives 4, 140 gives 2.
     */
    public static int thisThreshVal(int thresh) {
        return Math.abs(thresh - 127) / 6;
    }

    protected com.weltatix.CMXcolor.SetupFrame newFrame(String title) {
        return new SetupFrame(this, title, false, true, false, true);
    }
}
