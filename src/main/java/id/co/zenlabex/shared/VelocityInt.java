/*
 * Contract for anything that can hand back a ready Velocity Template.
 */
package id.co.zenlabex.shared;

import org.apache.velocity.Template;

public interface VelocityInt {

	Template getVelocityTemplate() ;
}
