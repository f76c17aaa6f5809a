/*
 * Builds a new loader on each getTemplate call from vw.getType(): DATABASE_TYPE takes template
 * text from vw, and FILE_TYPE reads a file under vw's template path.
 */
package id.co.zenlabex.shared;

import org.apache.velocity.Template;

public class VelocityFactory {

	public static final int DATABASE_TYPE = 1;
	public static final int FILE_TYPE = 2;
	private VelocityWrapper vw = null;
	
	
	public VelocityFactory(VelocityWrapper vw){
		this.vw = vw;
	}
	
	public Template getTemplate(){
		// Any other type throws.
		if(DATABASE_TYPE==vw.getType()){
			return new VelocityDbImpl(vw).getVelocityTemplate();
		}else if (FILE_TYPE==vw.getType()){
			return new VelocityFileImpl(vw).getVelocityTemplate();
		}
		throw new RuntimeException("no type velocity");
	}
}
