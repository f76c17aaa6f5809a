package id.co.zenlabex.shared;

import java.io.BufferedReader;
import java.util.List;

import org.apache.velocity.VelocityContext;

/**
 * Reads a reconciliation file into Velocity contexts and updates them with the file date.
 */
public interface ReconFileParseInt {
	public List<VelocityContext> parseFile(BufferedReader reader, String[] cols);
	public List<VelocityContext> updateSource(List<VelocityContext> data, String fileDate);
}
