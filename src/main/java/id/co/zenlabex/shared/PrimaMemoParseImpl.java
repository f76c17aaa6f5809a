/*
 * Parses a fixed-width text report line by line. A line containing TANGGAL sets the report date,
 * numbered ATM or FEE lines become detail maps, and NETTING lines become total maps, all kept in
 * file order. Each map is then copied into a VelocityContext under keys V1 to V10, and
 * updateSource later stamps a SOURCE value on every context.
 */
package id.co.zenlabex.shared;

import com.scupid.util.BeanUtil;

import java.io.BufferedReader;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.VelocityContext;

public class PrimaMemoParseImpl implements ReconFileParseInt {

	protected Log log = LogFactory.getLog(getClass());

	@Override
	public List<VelocityContext> parseFile(BufferedReader reader, String[] cols) {
		List<VelocityContext> result = new LinkedList<VelocityContext>();
		try {

			String line = null;
			// rowStatus flips on every detail row. Both branches parse detail and NETTING lines
			// the same way, but a TANGGAL line is only read while rowStatus is false.
			boolean rowStatus = false;
			List<Map> dataList = new LinkedList<Map>();
			String d ,ds , tanggal=null;
			while ((line = reader.readLine()) != null) {
				if(!rowStatus){
					Map map1 = new HashMap();
					int rowNum = 0;
					// A date line shorter than 142 characters or holding an unparseable date ends
					// the whole parse with a RuntimeException.
					if (line.contains("TANGGAL")) {
						// The day before the dd-MM-yy date at columns 134-141, read later as dd-MM-yy.
						java.util.Calendar day = java.util.Calendar.getInstance();
						day.setTime(new SimpleDateFormat("dd-MM-yy").parse(line.substring(134, 142)));
						day.add(java.util.Calendar.DATE, -1);
						tanggal = new SimpleDateFormat("dd-MM-yy").format(day.getTime());
					}
					try {
						// A detail row needs ATM or FEE somewhere in the line and a positive
						// number in its first seven characters; a parse failure is logged and
						// leaves rowNum at 0, so the line is not a row.
						if (line.contains("ATM")|| line.contains("FEE")) {
							rowNum = Integer.parseInt(line.substring(0, 7).trim());
						}

					} catch (Exception e) {
						e.printStackTrace();
						log.error(e.getMessage(),e);
					}
					
					
					if (rowNum > 0) {
						rowStatus = true;
						// Fixed columns: bank 10-43, TXN 44-46, debet 47-70, kredit 71-90, saldo
						// 91-111, keterangan from 112 to the end untrimmed; a shorter line throws
						// and aborts the parse.
						String bank =  line.substring(10, 44).trim();
						String TXN =  line.substring(44, 47).trim(); 
						String debet = line.substring(47, 71).trim();
						String kredit =  line.substring(71, 91).trim();
						String saldo =  line.substring(91, 112).trim();
						String  keterangan= line.substring(112, line.length());	

						map1.put("tanggal", tanggal);
						map1.put("bank", bank);
						map1.put("TXN", TXN);
						map1.put("debet", debet);
						map1.put("kredit", kredit);
						map1.put("saldo", saldo);
						map1.put("keterangan", keterangan);
						dataList.add(map1);
						
					}
					
					
					// Checked independently of rowNum; totals come from columns 56-75 and 76-94
					// and the rest of the line from 95, tagged with the current date.
					if (line.contains("NETTING")) {
						Map map3 = new HashMap();
						String totalDebet = line.substring(56,76).trim();						
						String totalKredit =line.substring(76,95).trim();
						String saldoAkhir = line.substring(95, line.length()).trim();

						
						map3.put("tanggal", tanggal);

						   
						 map3.put("totalDebet", totalDebet);
						 map3.put("totalKredit", totalKredit);
						 map3.put("saldoAkhir", saldoAkhir);
						
						 dataList.add(map3);
						

					}

				}else if (rowStatus) {
					int rowNum = 0;
					Map map2 = new HashMap();

					try {
						if (line.contains("ATM")|| line.contains("FEE")) {
							rowNum = Integer.parseInt(line.substring(0, 7).trim());
						}
					} catch (Exception e) {

						e.printStackTrace();
						log.error(e.getMessage(),e);
					}
					if (rowNum > 0) {
						rowStatus = false;

						String bank = line.substring(10, 44).trim();
						String TXN = line.substring(44, 47).trim(); 
						String debet = line.substring(47, 71).trim();
						String kredit = line.substring(71, 91).trim();
						String saldo = line.substring(91, 112).trim();
						String keterangan =  line.substring(112, line.length()) ;	

						map2.put("tanggal", tanggal);
						map2.put("bank", bank);
						map2.put("TXN", TXN);
						map2.put("debet", debet);
						map2.put("kredit", kredit);
						map2.put("saldo", saldo);
						map2.put("keterangan", keterangan);
						dataList.add(map2);
					}
					if (line.contains("NETTING")) {
						Map map3 = new HashMap();
						String totalDebet = line.substring(56,76).trim();
						String totalKredit = line.substring(76,95).trim();
						String saldoAkhir = line.substring(95, line.length()).trim();

						
						map3.put("tanggal", tanggal);

						   
						 map3.put("totalDebet", totalDebet);
						 map3.put("totalKredit", totalKredit);
						 map3.put("saldoAkhir", saldoAkhir);
						
						 dataList.add(map3);
						
					}
				}

			}	
			// V1 is the date as yyyy-MM-dd, so 14-03-12 becomes 2012-03-14, and is absent before
			// any date line. V2 to V7 carry detail fields, V8 to V10 only for maps holding all
			// three totals.
			for(int i=0; i < dataList.size(); i++){
				VelocityContext ctx = new VelocityContext();

				if (dataList.get(i).get("tanggal")!=null){
					ctx.put("V1", new SimpleDateFormat("yyyy-MM-dd").format
							(new SimpleDateFormat("dd-MM-yy").parse(dataList.get(i).get("tanggal").toString())));
				}
				ctx.put("V2",dataList.get(i).get( "bank"));
				ctx.put("V3",dataList.get(i).get("TXN"));
				ctx.put("V4",dataList.get(i).get("debet"));
				ctx.put("V5",dataList.get(i).get("kredit"));
				ctx.put("V6",dataList.get(i).get("saldo"));
				ctx.put("V7",dataList.get(i).get("keterangan"));
				if(dataList.get(i).get("totalDebet")!=null &&
				dataList.get(i).get("totalKredit")!=null && 
						dataList.get(i).get("saldoAkhir")!=null ){
					if (dataList.get(i).get("tanggal")!=null){
					ctx.put("V1", new SimpleDateFormat("yyyy-MM-dd").format
							(new SimpleDateFormat("dd-MM-yy").parse(dataList.get(i).get("tanggal").toString())));
					}
					ctx.put("V8",dataList.get(i).get("totalDebet"));
					ctx.put("V9",dataList.get(i).get("totalKredit"));
					ctx.put("V10",dataList.get(i).get("saldoAkhir"));	
				}
				log.info("CONTENT MAPS:; " + BeanUtil.dumpBean(ctx));
				result.add(ctx);		
			}
			
			
		} catch (Exception e) {
			// Any failure is rethrown as RuntimeException, so no partial list is ever returned.
			log.error(e.getMessage());
			throw new RuntimeException(e);
		}
		return result;
	}
	
	/**
	 * Overwrites SOURCE on each context in place with the file date plus a fixed suffix and
	 * returns the same list.
	 */
	public List<VelocityContext> updateSource(List<VelocityContext> list,String fileDate ) {
		Iterator<VelocityContext> iterator = list.iterator();
    	while(iterator.hasNext()) {
    		VelocityContext velocityContext = iterator.next();
    		velocityContext.put("SOURCE", fileDate+"_PRIMA_ST");
    	}
		return list;
	}
}
