package com.weltatix.serial;

public class GaugeUpgrade {
    
    /********** file upgrade constants **********/
    public static final int FLASH_FIRST_BLOCK = 0;
    public static final int FLASH_LAST_2319BLOCK = 15;
    public static final int FLASH_LAST_2134BLOCK = 9;
    public static final int FLASH_LAST_2145BLOCK = 11;
    public static final int BITRATEADJUSTVALUE = 0;
    
    public static final int  SELECTDEVICE = 0x10;   /* Select device to download a program   */
    public static final int  SELECTCLOCKMODE = 0x11;   /* Select a clock mode for a selected device  */

    public static final int  SUPPORTDEVICE = 0x20;   /* Return support devices  */
    public static final int  REFERCLOCKMODE = 0x21;   /* Refer clock mode at block 0  */
    public static final int  REFERRATIO = 0x22;   /* Refer clock ratio to get input clock  */
    public static final int  REFERFREQUENCY = 0x23;   /* Refer frequency multiplied  */
    public static final int  REFERUSERROMINFO = 0x25;   /* Refer user ROMsize */
    public static final int  REFERERASEBLOCKINFO = 0x26;   /* Refer block information of user ROMsize        */
    public static final int  REFERWRITESIZE = 0x27;   /* Refer packet-transfer data size  */
    public static final int  REFERWRITESYSTEM = 0x28;   /* Refer write operation system for user program  */

    public static final int  SETNEWBAUDRATE = 0x3F;   /* Set the new bit rate                  */
    public static final int  FINISHDATASET = 0x40;   /* Finish setting of the transferred data                */
    public static final int  STARTPROGRAM = 0x43;   /* Start writing program data  */
    public static final int  STARTERASE  = 0x48;  /* Start erasing program/data area   */
    public static final int  SUMCHECKUSERAREA  = 0x4B;   /* Start user program sum check of the user area       */
    public static final int  CHECKBLANK  = 0x4D;   /* Start checking of blank block                            */
    public static final int  REQUESTBOOTPRGSTS  = 0x4F;   /* Request boot program status                        */
    public static final int  PROGRAMPACKET  = 0x50;   /* Define the program destination and size            */
    public static final int  READMEMORY  = 0x52;   /* Read flash-ROM memory during programming mode                      */
    public static final int  BITRATECONFERM  = 0x55;   /* program the newly specified bit rate                        */
    public static final int  ERASERANGE   = 0x58;  /* Erase block(s) */

    public static final int  SHUTDOWN_OFF   = 0x70;   /* Shut down brain board                            */

    public static final int  OLD_ENABLE_DEBUG  = 0x71;   /* Enable 3.3V DEBUG LED                            */
    public static final int  USING_LED_DEBUG  = 0x72;

    public static final int  SCIBREAKSTART   = 0x7F;   /* Define transfer operation mode 
                                                          Signal to enter programming mode */
    public static final int  SCIBREAKED   = 0x81;   /* Reset device 
                                                          Signal to exit programming mode  */
    
    /********** file upgrades **********/
    static final char[] bitRateAdj = {0};
    static final char[] bitRateConf = {'U'};  
    static final char[] sel2319Device = {};
    static final char[] sel2134Device = {};
    static final char[] sel2145Device = {};
    static final char[] setClock = {};
    static final char[] refWritSize = {39};
    static final char[] set2319Baud1152 = {};
    static final char[] set2319Baud576 = {};
    static final char[] set2319Baud384 = {};
    static final char[] set2319Baud192 = {};
    static final char[] set2319Baud96 = {};
    static final char[] set2134Baud1152 = {};
    static final char[] set2134Baud576 = {};
    static final char[] set2134Baud384 = {};
    static final char[] set2134Baud192 = {};
    static final char[] set2134Baud96 = {};
    static final char[] finDataSet = {'@'};
    static final char[] enterProgramState = {'C'};    
    static final char[] enterEraseState = {'H'};
    static final char[] reqBootPrg = {'O'};
    static final char[] chkBlank = {77};
    static final char[] reqCheckSum = {'K'};
    static final char[] lastPrgPacket = {};
    static final char[] eraseDone = {};
    static char[] eraseThisFlash = new char[4];

    static final char[] resetDevice = {'p'};
    static final char[] enableLED = {};    
    static final char[] disableLED = {};    
    static final char[] oldLEDenable = {'q'};    
    static final char[] sciBreakEnd = {0x81};
    static final char[] ackAck = {'\u0006'};
}
