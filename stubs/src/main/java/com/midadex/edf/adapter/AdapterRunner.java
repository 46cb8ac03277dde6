/*
 * Stand-in for Forge, the pipeline program that loads an adapter, hands it its settings and a
 * handler for its records, and calls execute. Forge is a whole host program that cannot be had.
 */
package com.midadex.edf.adapter;

import com.midadex.itl.record.io.RecordIOFactory;
import com.midadex.itl.record.io.RecordReader;
import com.midadex.itl.record.io.RecordWriter;
import com.midadex.itl.recordstore.forge.RecordConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Runs one adapter: {@code AdapterRunner <adapter class> <settings file> [input record file]
 * [output record file]}. The settings file is read as Java properties. The input records are
 * given one by one through getRecord(); each emitted record goes to the output file, or is
 * printed on a line of its own.
 */
public class AdapterRunner implements AdapterHandler {

    private final RecordReader mInput;
    private final RecordWriter mOutput;
    private int mEmitted;

    private AdapterRunner(RecordReader input, RecordWriter output) {
        mInput = input;
        mOutput = output;
    }

    @Override
    public Record getRecord() throws AdapterException {
        try {
            return mInput != null && mInput.hasNext() ? RecordConverter.createCadkRecord(mInput.next()) : null;
        } catch (IOException e) {
            throw new AdapterException(e);
        }
    }

    @Override
    public void emit(Record record) throws AdapterException {
        mEmitted++;
        if (mOutput == null) {
            System.out.println(record);
            return;
        }
        try {
            mOutput.write(RecordConverter.createRecordStoreRecord(record));
        } catch (IOException e) {
            throw new AdapterException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: AdapterRunner <adapter class> <settings file> [input record file] [output record file]");
            System.exit(2);
        }
        Adapter adapter = (Adapter) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(args[1])) {
            settings.load(in);
        }
        AdapterConfig config = new AdapterConfig();
        for (String name : settings.stringPropertyNames()) {
            config.put(name, settings.getProperty(name));
        }
        RecordReader input = args.length > 2 ? RecordIOFactory.createRecordReader(new File(args[2])) : null;
        RecordWriter output = args.length > 3 ? RecordIOFactory.createRecordWriter(new File(args[3])) : null;
        AdapterRunner runner = new AdapterRunner(input, output);
        int status = 0;
        try {
            adapter.execute(config, runner);
            System.out.println("Emitted " + runner.mEmitted + " records");
        } catch (AdapterException e) {
            System.err.println("Adapter failed: " + e.getMessage());
            status = 1;
        } finally {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        }
        System.exit(status);
    }
}
