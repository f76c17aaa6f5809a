/*
 * Parses the X1 report layout like the R1 parser, with two additions. customHeader joins the split
 * "PENERIMA TRANSFER" header back into one name. checkIndex rejoins a name column that the space
 * split broke in two, judged by whether token 17 looks like an account number. Rows are then
 * padded or cut to the header width and flagged GAGAL or BERHASIL, and parseFile and updateSource
 * stamp SOURCE.
 */
package id.co.zenlabex.shared;

import com.scupid.util.BeanUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;

public class PrimaParseX1Impl extends PrimaParseImpl
{
	protected Log log = LogFactory.getLog(getClass());

	/**
	 * override super class, only add source infrmation
	 */
	@Override
	public List<VelocityContext> parseFile(BufferedReader bufferedReader, String[] cols)
	{
		List<VelocityContext> parseFile = super.parseFile(bufferedReader, cols);
		for (Iterator<VelocityContext> iterator = parseFile.iterator(); iterator.hasNext();)
		{
			VelocityContext vc = iterator.next();
			vc.put("SOURCE", "PRIMA_X1");
		}
		return parseFile;
	}

	public static void main(String[] args) throws FileNotFoundException
	{
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);

		PrimaParseX1Impl fmt = new PrimaParseX1Impl();

		File folder = new File("C:/Temp/server/prima-new/X1");
		File[] listOfFiles = folder.listFiles();

		
		// Nineteen indexes, so V1..V19 take tokens 1..19; only files whose upper-cased name
		// contains "1.TXT" after the first character are parsed.
		String[] colsR1 = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19" };
		for (int i = 0; i < listOfFiles.length; i++)
		{
			if (listOfFiles[i].isFile())
			{
				if (listOfFiles[i].getName().toUpperCase().indexOf("1.TXT") > 0)
				{

					BufferedReader br = new BufferedReader(new FileReader(listOfFiles[i]));
					fmt.parseFile(br, colsR1);
				}
			}
			else
			{
				System.out.println("can't process " + listOfFiles[i].getName());
			}
		}

	}

	@Override
	protected Set<String> customHeader(Set<String> fieldInFile)
	{
		// The two words arrive as separate header tokens; the joined name goes just before the
		// last header, and an empty header set would make that index -1 and throw.
		fieldInFile.remove("PENERIMA");
		fieldInFile.remove("TRANSFER");

		List<String> l = new ArrayList<String>(fieldInFile);

		// PENERIMA TRANSFER
		l.add(l.size() - 1, "PENERIMA TRANSFER");

		return new LinkedHashSet<String>(l);
	}

	protected Set<String> headerField(String line, Set<String> fieldInFile)
	{
		if (fieldInFile == null) {
			fieldInFile = new LinkedHashSet<String>();
		}
		if ((line != null) && (line.contains("NO.") || line.contains("STS")))
		{
			String[] array = line.split(" ");
			for (int i = 0; i < array.length; i++)
			{
				if ((array != null) && (!"".equals(array[i].trim()))) {
					fieldInFile.add(array[i]);
				}
			}
		}
		return fieldInFile;
	}

	@Override
	protected List<List<String>> checkIndex(List<List<String>> l, Set<String> fieldInFile)
	{
		List<List<String>> result = new LinkedList<List<String>>();

		for (List<String> list : l)
		{
			// Same status alignment as for R1: an unknown token 11 gets an empty slot before it,
			// while status keeps the original token.
			String status = list.get(11);

			if (!PrimaUtil.STATUS_PRIMA.contains(status)) {
				list.add(11, "");
			}

			// A row with fewer than 18 tokens throws here and fails the whole file.
			String temp = list.get(17);

			log.debug("temp is >>>>> " + temp);

			// A non-account token 17 is taken as the second half of the name in 16: 16 "AB", 17
			// "CD", 18 "200-9" becomes 16 "AB CD", 17 "200-9", with later tokens moved left and
			// the last one dropped.
			if (!isAccount(temp))
			{
				log.debug("before dumb dodol is >> " + BeanUtil.dumpBean(list));

				log.debug("size is " + list.size());
				StringBuffer buffer = new StringBuffer(list.get(16));
				buffer.append(" ").append(temp);

				list.set(16, buffer.toString());

				// Only indexes 18 to 20 move left, one step each; the removal below then drops the
				// now-duplicated last entry.
				if (18 <= list.size() - 1)
				{
					list.set(17, list.get(18));
				}
				if (19 <= list.size() - 1)
				{
					list.set(18, list.get(19));
				}
				if (20 <= list.size() - 1)
				{
					list.set(19, list.get(20));
				}

				try
				{
					list.remove(list.size() - 1);
				}
				catch (Exception e)
				{
				}

				log.debug("after dumb dodol is >> " + BeanUtil.dumpBean(list));
			}

			if (list.size() < fieldInFile.size())
			{
				list.add("");
			}
			else if (list.size() > fieldInFile.size())
			{
				list = arrayFix(list, fieldInFile);
			}

			if (!"APP".equals(status))
			{
				list.add("GAGAL");
			}
			else
			{
				list.add("BERHASIL");
			}

			result.add(list);
		}

		return result;
	}

	/**
	 * True for a "200-" prefix, or for a hyphen at index 3 whose three leading characters parse as
	 * an integer, so "123-45" counts and "12-345" or "ABC-1" do not.
	 */
	private boolean isAccount(String temp)
	{
		if (temp.startsWith("200-")) {
			return true;
		}

		int index = temp.indexOf("-");

		if (3 == index)
		{
			try
			{
				Integer.valueOf(temp.substring(0, index));
				return true;
			}
			catch (Exception e)
			{
			}
		}

		return false;
	}

	/**
	 * Same merge as in the R1 parser: the last (size - header count + 1) tokens become one
	 * space-joined value in the last header position, and the row is cut to the header width.
	 */
	private List<String> arrayFix(List<String> list, Set<String> fieldInFile)
	{
		int j = (list.size() - fieldInFile.size()) + 1;

		StringBuffer buffer = new StringBuffer();

		for (int i = j; i > 0; i--)
		{
			buffer.append(list.get(list.size() - i)).append(" ");
		}

		list.add(list.size() - j, buffer.toString().trim());

		List<String> result = new LinkedList<String>();

		for (int i = 0; i < fieldInFile.size(); i++)
		{
			result.add(list.get(i));
		}

		return result;
	}

	@Override
	public List<VelocityContext> updateSource(List<VelocityContext> result, String fileId)
	{
		for (Iterator<VelocityContext> iterator = result.iterator(); iterator.hasNext();)
		{
			VelocityContext vc = iterator.next();
			vc.put("SOURCE", fileId + "_PRIMA_X1");
		}
		return result;
	}

}
