/*
 * Converts records in both directions between the record store's Record and the adapter
 * framework's Record by copying each property's name and value into a new object of the other
 * type; the collection methods apply the single-record conversions element by element.
 */
package com.midadex.itl.recordstore.forge;

import com.midadex.edf.adapter.PVal;
import com.midadex.itl.record.Record;
import com.midadex.itl.record.PropertyValue;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Converts between record store <code>Record</code>s and CADK records.  
 */
public class RecordConverter
{
    public static com.midadex.edf.adapter.Record createCadkRecord(Record record) {
        com.midadex.edf.adapter.Record cadkRecord = new com.midadex.edf.adapter.Record();

        for (PropertyValue propertyValue : record.getAllPropertyValues()) {
            cadkRecord.add(new PVal(propertyValue.getName(), 
                                                           propertyValue.getValue()));
        }

        return cadkRecord;
    }

    public static Collection<com.midadex.edf.adapter.Record> createCadkRecords(Collection<Record> records) {
        // Presized to the input so the result holds one converted record per input record, in the
        // input's iteration order.
        Collection<com.midadex.edf.adapter.Record> cadkRecords = new ArrayList<>(records.size());

        for (Record record : records) {
            cadkRecords.add(createCadkRecord(record));
        }

        return cadkRecords;
    }

    public static Record createRecordStoreRecord(com.midadex.edf.adapter.Record cadkRecord) {
        Record record = new Record();

        // Properties are added in the order toArray returns them, and a record with no properties
        // converts to an empty record.
        for (PVal pval : cadkRecord.toArray()) {
            PropertyValue prop = new PropertyValue(pval.getName(), pval.getValue());

            record.addPropertyValue(prop);
        }

        return record;
    }

    public static Collection<Record> createRecordStoreRecords(Collection<com.midadex.edf.adapter.Record> cadkRecords) {
        Collection<Record> records = new ArrayList<>(cadkRecords.size());
        
        for (com.midadex.edf.adapter.Record cadkRec : cadkRecords) {
            records.add(createRecordStoreRecord(cadkRec));
        }

        return records;
    }

}
