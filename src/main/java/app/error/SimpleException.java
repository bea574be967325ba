/*
 * A checked exception that carries only a detail message and no cause.
 */
package app.error;

public class SimpleException extends Exception {
	
	public SimpleException (String msg){
		super(msg);
	}
	
}
