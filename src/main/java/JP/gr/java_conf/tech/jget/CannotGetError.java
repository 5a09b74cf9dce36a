/*
 * Unchecked error raised when a download cannot be prepared or continued.
 */
package JP.gr.java_conf.tech.jget;

public class CannotGetError extends java.lang.Error {

	//Constructor
	public CannotGetError(){
		super();
	}
	
	public CannotGetError(String s){
		super(s);
	}
}
