/*
 * An IOException subtype built from a message alone, with no cause attached.
 */
package app.error;

import java.io.IOException;

/**
 * 流异常
 */
public class StreamException  extends IOException{
	public StreamException(String msg){
		super(msg);
	}
}
