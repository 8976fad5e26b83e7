/*
 * Keeps two bytes of settings in record 1 of the record store named "data": byte 0 the level, byte
 * 1 the music flag. The constructor loads them, and a missing or empty store or any failure leaves
 * both at 1. save opens the store, creating it if needed, and adds or overwrites record 1 but
 * leaves the store open, so close must follow it.
 */
package com.bellezo.save;

import javax.microedition.rms.RecordStore;

public class SaveData {
    RecordStore store = null;

    byte[] data = new byte[2];

    public SaveData() {
        load();
    }

    public void load() {
        try {
            store = RecordStore.openRecordStore("data", false);
            if (store != null) {
                if (store.getNumRecords() > 0) {
                    // The stored record replaces the array, so its length is whatever was last
                    // saved.
                    data = store.getRecord(1);
                } else {
                    data[0] = 1;
                    data[1] = 1;
                }
                store.closeRecordStore();
            } else {
                data[0] = 1;
                data[1] = 1;
            }
        } catch (Exception e) {
            System.out.println("err1");
            data[0] = 1;
            data[1] = 1;
        }
    }

    public void save() {
        try {
            store = RecordStore.openRecordStore("data", true);
            // A next record ID of 1 means nothing was ever added, so the first save adds record 1
            // and later saves overwrite it.
            if ((store == null) || (store.getNextRecordID() == 1)) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            System.out.println("err2");
        }
    }

    public void close() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("err5");
        }
    }

    public int getMusic() {
        return data[1];
    }

    public int getLevel() {
        return data[0];
    }

    public void setMusic(int music) {
        if (music > 0) {
            data[1] = 1;
        } else {
            data[1] = 0;
        }
    }

    public void setLevel(int level) {
        if (level >= 1 && level <= 20) {
            data[0] = (byte) (level & 0xff);
        } else {
            data[0] = 1;
        }
    }
}
