/*
 * Builds the header and total fields of a monthly reconciliation print from a JDBC result set.
 * contentSet stamps the current date and time and the reformatted period. It then passes every row
 * to the three add methods, which file the row into the initial-deposit, settlement or
 * cancellation list. Afterwards the three sum methods turn each list into BigDecimal totals. The
 * lists and totals are instance fields that nothing here clears, so one instance keeps adding to
 * them over every contentSet call. The grand total is deposits plus settlements minus both
 * cancellation totals.
 */
package id.co.zenlabex.shared;

import com.scupid.util.BeanUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DepagPrintMonthlyImpl
    implements ReconPrintInt {
    
    /**
     * Logger named after the runtime class, so a subclass logs under its own name.
     */
    protected Log log = LogFactory.getLog(getClass());
    
    
    /**
     * Reparses four-digit year-month-day text into two-digit year/month/day text; input not
     * matching the first pattern throws ParseException, which contentSet wraps.
     */
    private String getFormatDate(String date) throws ParseException {
        Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
        return new SimpleDateFormat("yy/MM/dd").format(d);
    }

    /**
     * Running sums filled by the sum methods; they start at zero and are only ever added to.
     */
    private BigDecimal totalAmountSetoranAwal = new BigDecimal(0);
    private BigDecimal totalAmountPelunasan = new BigDecimal(0);
    private BigDecimal totalAmountBatalSetoranAwal = new BigDecimal(0);
    private BigDecimal totalAmountBatalPelunasan = new BigDecimal(0);

    /**
     * Rows kept by the add methods, each a DepagData built from reference, amount and transaction
     * code; the raw lists hold only DepagData, which the sum methods cast back.
     */
    private List listSetoranAwal = new LinkedList();
    private List listPelunasan = new LinkedList();
    private List listBatal = new LinkedList();

    @Override
    public Map contentSet(Object object, String startDate, String endDate) {
        // LinkedHashMap keeps insertion order, so the printed fields come out in the order they
        // are put here.
        Map result = new LinkedHashMap();
        Date cur_date = new Date();
        result.put("current_date", new SimpleDateFormat("yy/MM/dd").format(cur_date));
        result.put("current_time", new SimpleDateFormat("HH:mm:ss").format(cur_date));
        try {
            result.put("start_date", getFormatDate(startDate));
            result.put("end_date", getFormatDate(endDate));
            if (object instanceof ResultSet) {
                ResultSet rs = (ResultSet) object;
                while (rs.next()) {
                    // Each row is offered to all three add methods: A01 is the transaction code,
                    // A06 the reference, A15 the amount and A16 the cancellation mark. addBatal
                    // takes these arguments in a different order.
                    addSetoranAwal(rs.getString("A01"), rs.getString("A06"), rs.getString("A15"), rs.getString("A16"));
                    addPelunasan(rs.getString("A01"), rs.getString("A06"), rs.getString("A15"), rs.getString("A16"));
                    addBatal(rs.getString("A16"), rs.getString("A01"), rs.getString("A06"), rs.getString("A15"));
                }
                // Summing runs only after every row is filed, since each sum walks its whole list.
                sumSetoranAwal();
                sumPelunasan();
                sumBatal();
            }
            // Formats with the default locale's symbols and up to three decimals, e.g. 1300.5
            // becomes 1,300.5 and 1300 becomes 1,300.
            result.put("amount_total_setoran_awal", new DecimalFormat("#,##0.###").format(totalAmountSetoranAwal.doubleValue()));
            result.put("amount_total_pelunasan", new DecimalFormat("#,##0.###").format(totalAmountPelunasan.doubleValue()));
            result.put("amount_total_batal_setoran_awal", new DecimalFormat("#,##0.###").format(totalAmountBatalSetoranAwal.doubleValue()));
            result.put("amount_total_batal_pelunasan", new DecimalFormat("#,##0.###").format(totalAmountBatalPelunasan.doubleValue()));
            result.put("amount_total_all", new DecimalFormat("#,##0.###").format(getTotalAmountAll()));
            return result;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }
    

    /**
     * A row counts as cancelled when its mark is non-blank, whatever its code, or when its code is
     * 0300 or 0400 even without a mark.
     */
    private void addBatal(String val, String jenisTransaksi,String reff,String amt){
        DepagData db=new DepagData(reff,amt,jenisTransaksi);
        if(val!=null && !"".equals(val.trim())){
            listBatal.add(db);
        }
        else if("0300".equals(jenisTransaksi.trim()) ||
           "0400".equals(jenisTransaksi.trim())){
            listBatal.add( db);
        }
    }
    
    private void addSetoranAwal(String jenisTransaksi,String reff,String amt,String batal) {
        // A non-blank cancellation mark keeps the row out of the deposit list, and addBatal picks
        // it up instead. For example, code 0100 with an empty mark is a deposit, and with any mark
        // it is a cancellation.
        boolean isBatal = batal!=null && !"".equals(batal.trim())?true:false;
        DepagData db=new DepagData(reff,amt,jenisTransaksi);
        if("0100".equalsIgnoreCase(jenisTransaksi.trim()) && !isBatal){
            listSetoranAwal.add(db);
        }
    }

    private void addPelunasan(String jenisTransaksi, String reff, String amt,String batal) {
        boolean isBatal = batal!=null && !"".equals(batal.trim())?true:false;
        DepagData db=new DepagData(reff,amt,jenisTransaksi);
        if("0200".equalsIgnoreCase(jenisTransaksi.trim()) && !isBatal){
            listPelunasan.add(db);
        }
    }


    private void sumSetoranAwal() {
        log.info("listSetoranAwal " +listSetoranAwal.size());
        log.info("listSetoranAwal >>> " + BeanUtil.dumpBean(listSetoranAwal));
        for (Iterator iterator = listSetoranAwal.iterator(); iterator.hasNext(); ) {
          DepagData dd = (DepagData) iterator.next();
          try {
              // The amount text is parsed to a Number, printed back with toString and wrapped in
              // BigDecimal. 150000 parses to a Long and stays 150000; 150000.50 parses to a Double
              // and becomes 150000.5. Parsing stops at the first character it cannot read, and
              // only text with no leading number throws.
              totalAmountSetoranAwal = totalAmountSetoranAwal.add(new BigDecimal(new DecimalFormat("#0.00").parse(dd.getAmount()).toString()));
          } catch (ParseException e) {
              log.error(e);
              throw new RuntimeException("Invalid number parse " + e.getMessage());
          }
      }
    }


    private void sumPelunasan() {
        for (Iterator iterator = listPelunasan.iterator(); iterator.hasNext(); ) {
            DepagData dd = (DepagData) iterator.next();
            try {
                totalAmountPelunasan = totalAmountPelunasan.add(new BigDecimal(new DecimalFormat("#0.00").parse(dd.getAmount()).toString()));
            } catch (ParseException e) {
                log.error(e);
                throw new RuntimeException("Invalid number parse " + e.getMessage());
            }
        }
    }


    private void sumBatal() {
        for (Iterator i = listBatal.iterator(); i.hasNext(); ) {
            DepagData db = (DepagData) i.next();
            // Codes 0100 and 0300 count against deposits, and 0200 and 0400 against settlements.
            // Any other code in the list, which gets there through a non-blank mark, is counted in
            // neither total.
            if("0100".equals(db.getJenis()) ||
               "0300".equals(db.getJenis())){
                try {
                    totalAmountBatalSetoranAwal =
                            totalAmountBatalSetoranAwal.add(new BigDecimal(new DecimalFormat("#0.00").parse(db.getAmount()).toString()));
                } catch (ParseException e) {
                    log.error(e);
                    throw new RuntimeException("Invalid number parse " +
                                               e.getMessage());
                }
            }else if("0200".equals(db.getJenis()) ||
                     "0400".equals(db.getJenis())){
                try {
                    totalAmountBatalPelunasan =
                            totalAmountBatalPelunasan.add(new BigDecimal(new DecimalFormat("#0.00").parse(db.getAmount()).toString()));
                } catch (ParseException e) {
                    log.error(e);
                    throw new RuntimeException("Invalid number parse " +
                                               e.getMessage());
                }
            }
            
        }
    }

    private double getTotalAmountAll() {
        BigDecimal total = new BigDecimal(0);
        // Worked case: deposits 1000 plus settlements 500, minus cancelled deposits 200, minus
        // cancelled settlements 0, gives 1300, returned as a double for formatting.
        total =
                total.add(totalAmountSetoranAwal).add(totalAmountPelunasan).subtract(totalAmountBatalSetoranAwal).subtract(totalAmountBatalPelunasan);
        return total.doubleValue();
    }
}
