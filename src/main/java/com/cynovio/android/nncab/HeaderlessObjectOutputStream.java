package com.cynovio.android.nncab;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * An ObjectOutputStream that appends to a stream another one began: instead of a stream header it writes a
 * reset mark, so the reader drops the earlier handles and reads on with one ObjectInputStream.
 */
public class HeaderlessObjectOutputStream extends ObjectOutputStream {
    public HeaderlessObjectOutputStream(@NonNull OutputStream out) throws IOException {
        super(out);
    }

    @Override
    protected void writeStreamHeader() throws IOException {
        // The stream it appends to must already begin with a regular header, or reading fails at
        // its start.
        reset();
    }
}
