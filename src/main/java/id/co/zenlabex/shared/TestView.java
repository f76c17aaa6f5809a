/*
 * Holds three standalone checks that print results: main parses "5309000.00" with the #0.00
 * pattern, main2 reads a year plus day-of-year string and reprints it as yyyyMMddHHmmss, and main1
 * sorts two NameValueView entries and nests them in a LogView. Only main is a JVM entry point;
 * main1 and main2 run only when called.
 */
package id.co.zenlabex.shared;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestView {

	protected Log log = LogFactory.getLog(getClass());


    public static void main(String[] args) {

        String temp = "5309000.00";
        try {
            // DecimalFormat returns a Long when the number has no fraction, so this prints
            // 5309000.
            Number parse = new DecimalFormat("#0.00").parse(temp);
            System.out.println(parse.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    public static void main2(String args[]){
         Date parse = null;
         try {
             parse = new SimpleDateFormat("yyyyDDD").parse("2011351");
         } catch (ParseException e) {
             e.printStackTrace();
         }
        System.out.println(new SimpleDateFormat("yyyyMMddHHmmss").format(parse));
     }

	public static void main1(String args[]){
		List list = new LinkedList();
		NameValueView nv1 = new NameValueView();
		nv1.setName("ACD");
		nv1.setValue(new String("1"));
		list.add(nv1);
		
		NameValueView nv2 = new NameValueView();
		nv2.setName("ABC");
		nv2.setValue(new String("2"));
		list.add(nv2);
		
		// NameValueView must be Comparable; its compareTo decides the order.
		Collections.sort(list);
		
		Mandatory man = new Mandatory();
		// Mandatory and Optional receive the same list object.
		man.setList(list);
		
		Optional optional = new Optional();
		optional.setList(list);
		
		LogView lv = new LogView();
		lv.setMandatory(man);
		lv.setOptional(optional);
		
		List jspList = new LinkedList();
		jspList.add(lv);
		
		System.out.println("lv:::::::" + lv);
	}
}
