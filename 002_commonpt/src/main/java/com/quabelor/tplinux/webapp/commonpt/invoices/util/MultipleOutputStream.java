/*
 * An output stream that passes every write, flush and close on to its registered streams, in the
 * order they were added.
 */
package com.quabelor.tplinux.webapp.commonpt.invoices.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MultipleOutputStream extends OutputStream {

List<OutputStream> _oss = new ArrayList<OutputStream>();

/**
 * Duplicates are allowed, so a stream added twice receives each byte twice.
 */
public void addOutputStream(OutputStream _os) { 
    _oss.add(_os);
}

/**
 * Removes only the first matching registration.
 */
public void removeOutputStream(OutputStream _os) { 
    _oss.remove(_os);
}

public void removeAllOutputStreams() { 
    _oss.clear();
}

@Override
public void write(int b) throws IOException {
    // If one stream throws, the loop stops and the streams after it do not receive this write.
    for(OutputStream _o: _oss) 
        _o.write(b);
  }

@Override
public void close() throws IOException {
	for(OutputStream _o: _oss)
		_o.close();
	}

@Override
public void flush() throws IOException {
	for(OutputStream _o: _oss)
		_o.flush();
	}

@Override
public void write(byte[] b, int off, int len) throws IOException {
    for(OutputStream _o: _oss) 
        _o.write(b,off,len);
  }

@Override
public void write(byte[] b) throws IOException {
    for(OutputStream _o: _oss) 
        _o.write(b);
  }
}
