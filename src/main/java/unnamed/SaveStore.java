package unnamed;

import app.MainMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveStore {

    private String storeName;
    private RecordStore store;
    private Hashtable records;
    private boolean ready = false;
    private String separator = "\u0000";

    public SaveStore(String storeName) {
        this.storeName = storeName;
        this.records = new Hashtable();

        try {
            this.load();
            this.ready = true;
        } catch (Exception e) {
            this.ready = false;
        }

    }

    private synchronized void load() throws RecordStoreException, IOException {
        this.store = RecordStore.openRecordStore(this.storeName, true);
        RecordEnumeration enumeration;
        if ((enumeration = this.store.enumerateRecords(null, null, false)) != null) {
            int count;
            if ((count = enumeration.numRecords()) == 0) {
                this.writeDefaults();
                count = (enumeration = this.store.enumerateRecords(null, null, false)).numRecords();
            }

            for (int i = 0; i < count; ++i) {
                final int id = enumeration.nextRecordId();
                byte[] data = this.store.getRecord(id);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                DataInputStream dataStream;
                String key = (dataStream = new DataInputStream(byteStream)).readUTF();
                byte type = dataStream.readByte();
                data = new byte[dataStream.readInt()];
                dataStream.readFully(data);
                dataStream.close();
                byteStream.close();
                final byte[] payload = data;
                Entry entry = new Entry() {

                    {
                        this.recordId = id;
                        this.data = payload;
                    }
                };
                this.records.put(key, entry);
            }

        }
    }

    private void writeDefaults() throws RecordStoreException, IOException {
        this.ready = true;
        this.putBoolean("KEY_SOUND", true);
        this.putBoolean("KEY_VIBRA", true);
        this.putInt("KEY_LANGUAGE", MainMIDlet.getInstance().localeIndex);
        this.putBoolean("KEY_CAREICON", false);
        this.putInt("KEY_FRAMECOLOR", 0);
        this.putBoolean("KEY_GAMESAVE", false);

        for (int i = 0; i < 5; ++i) {
            ScoreLabel score = new ScoreLabel();
            this.putScore("KEY_SCORE_" + i, score);
        }

        this.ready = false;
    }

    public final boolean getBoolean(String key) throws IOException {
        byte[] data = this.getBytes(key);
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream dataStream;
        boolean value = (dataStream = new DataInputStream(byteStream)).readBoolean();
        dataStream.close();
        byteStream.close();
        return value;
    }

    public final int getInt(String key) throws IOException {
        byte[] data = this.getBytes(key);
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream dataStream;
        int value = (dataStream = new DataInputStream(byteStream)).readInt();
        dataStream.close();
        byteStream.close();
        return value;
    }

    public final byte[] getBytes(String key) {
        byte[] data = null;
        Entry entry;
        if ((entry = (Entry) this.records.get(key)) != null) {
            data = entry.data;
        }

        return data;
    }

    public final boolean putBoolean(String key, boolean value) throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException, IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream;
        (dataStream = new DataOutputStream(byteStream)).writeBoolean(value);
        byte[] data = byteStream.toByteArray();
        dataStream.close();
        byteStream.close();
        return this.putBytes(key, (byte) 0, data);
    }

    public final boolean putInt(String key, int value) throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException, IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream;
        (dataStream = new DataOutputStream(byteStream)).writeInt(value);
        byte[] data = byteStream.toByteArray();
        dataStream.close();
        byteStream.close();
        return this.putBytes(key, (byte) 3, data);
    }

    private boolean putScore(String key, ScoreLabel score) throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException, IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream;
        (dataStream = new DataOutputStream(byteStream)).writeUTF(score.text + this.separator + score.value);
        byte[] data = byteStream.toByteArray();
        dataStream.close();
        byteStream.close();
        return this.putBytes(key, (byte) 6, data);
    }

    public final boolean putBytes(String key, byte type, byte[] data) throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException, IOException {
        return this.putBytesRange(key, type, data, 0, data.length);
    }

    private boolean putBytesRange(String key, byte type, final byte[] data, int offset, int length) throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException, IOException {
        if (!this.ready) {
            return false;
        } else {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream;
            (dataStream = new DataOutputStream(byteStream)).writeUTF(key);
            dataStream.writeByte(type);
            dataStream.writeInt(length);
            dataStream.write(data, offset, length);
            final byte[] record = byteStream.toByteArray();
            dataStream.close();
            byteStream.close();
            Entry entry;
            if ((entry = (Entry) this.records.get(key)) == null) {
                final int newRecordId = this.store.addRecord(record, 0, record.length);
                entry = new Entry() {

                    {
                        this.recordId = newRecordId;
                    }
                };
                entry.data = data;
                this.records.put(key, entry);
            } else {
                int recordId = entry.recordId;
                entry.data = data;
                this.store.setRecord(recordId, record, 0, record.length);
            }

            return true;
        }
    }

    private static class Entry {

        public int recordId;
        public byte[] data;

    }
}
