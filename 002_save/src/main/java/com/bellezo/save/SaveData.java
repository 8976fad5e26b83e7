/*
 * Keeps two settings in a two-byte array mirrored to record 1 of the "data" record store: byte 0
 * is the level and byte 1 the sound flag. The constructor loads at once, falling back to level 0
 * with sound on when the store is missing, empty or fails. save leaves the store open until close
 * is called.
 */
package com.bellezo.save;

import javax.microedition.rms.RecordStore;

public class SaveData {
    RecordStore rs = null;
    byte[] rmsArr = new byte[2];
    public SaveData(){
        load();
    }
    public void load(){
        try{
            // Opening without create throws for a missing store, and the catch turns that into the
            // defaults.
            rs = RecordStore.openRecordStore("data", false);
            if(rs!=null){
                if( rs.getNumRecords()>0){
                    rmsArr = rs.getRecord(1);
                }else{
                    rmsArr[0] = 0;
                    rmsArr[1] = 1;
                }
                rs.closeRecordStore();
            }else{
                rmsArr[0] = 0;
                rmsArr[1] = 1;
            }
        }catch(Exception err){
            System.out.println("err1");
            rmsArr[0] = 0;
            rmsArr[1] = 1;
        }
    }
    /**
     * Returns false when the record could not be written.
     */
    public boolean save(){
        try{
            rs = RecordStore.openRecordStore("data", true);
            // getNextRecordID stays 1 until a record is added, so the first save adds record 1 and
            // later saves overwrite it.
            if(rs!=null&&rs.getNextRecordID()!=1){
                rs.setRecord(1, rmsArr, 0, rmsArr.length);
            }else{
                rs.addRecord(rmsArr,0,rmsArr.length);
            }
            return true;
        }catch(Exception err){
            System.out.println("err2");
            return false;
        }
    }
    public void close(){
        try{
        rs.closeRecordStore();
        }catch(Exception err){
            System.out.println("err5");
        }
    }
    public int getSound(){
        return rmsArr[1];
    }
    public int getLevel(){
        return rmsArr[0];
    }
    public void setSound(int value){
        if(value>0)rmsArr[1] = 1;else rmsArr[1] = 0;
    }
    public void setLevel(int value){
        // setLevel(3) stores 3, while setLevel(5) or setLevel(-1) stores 0.
        if(value<0||value>4){
            rmsArr[0] = 0;
        }else{
            rmsArr[0] = (byte)(value&0xff);
        }


}}
