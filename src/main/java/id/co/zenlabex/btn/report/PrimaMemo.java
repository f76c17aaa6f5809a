/*
 * Holds one settlement memo's header text fields, its date and three BigDecimal amounts. Each
 * field is read and written through its own pair of accessor methods.
 */
package id.co.zenlabex.btn.report;

import java.math.BigDecimal;
import java.util.Date;

public class PrimaMemo
	{ 
		private Date date;
		private String kodeBank;
		private String noRek;
		private String giroNonCustomer;
		private String memoNo;
		private String fromDivision;
		private String toDivision;
		private String deptHead1;
		private String deptHead2;
		/**
		 * The three amounts start at zero, so their getters return a BigDecimal and never null
		 * before a value is stored. The text fields and the date stay null until they are set.
		 */
		private BigDecimal totalKewajiban = new BigDecimal(0);
		private BigDecimal totalTagihan = new BigDecimal(0);
		private BigDecimal nettingSettlement = new BigDecimal(0);
		
		public Date getDate()
		{
			// Returns null until setDate has been called.
			return date;
		}
		public String getKodeBank()
		{
			return kodeBank;
		}
		public void setKodeBank(String kodeBank)
		{
			this.kodeBank = kodeBank;
		}
		public String getNoRek()
		{
			return noRek;
		}
		public void setNoRek(String noRek)
		{
			this.noRek = noRek;
		}
		public String getGiroNonCustomer()
		{
			return giroNonCustomer;
		}
		public void setGiroNonCustomer(String giroNonCustomer)
		{
			this.giroNonCustomer = giroNonCustomer;
		}
		public String getMemoNo()
		{
			return memoNo;
		}
		public void setMemoNo(String memoNo)
		{
			this.memoNo = memoNo;
		}
		public String getFromDivision()
		{
			return fromDivision;
		}
		public void setFromDivision(String fromDivision)
		{
			this.fromDivision = fromDivision;
		}
		public String getToDivision()
		{
			return toDivision;
		}
		public void setDeptHead1(String deptHead1)
		{
			this.deptHead1 = deptHead1;
		}
		public String getDeptHead1()
		{
			return deptHead1;
		}
		public void setDeptHead2(String deptHead2)
		{
			this.deptHead2 = deptHead2;
		}
		public String getDeptHead2()
		{
			return deptHead2;
		}
		public void setToDivision(String toDivision)
		{
			this.toDivision = toDivision;
		}
		public void setDate(Date date)
		{
			this.date = date;
		}
		public BigDecimal getTotalKewajiban()
		{
			return totalKewajiban;
		}
		public void addTotalKewajiban(BigDecimal totalKewajiban)
		{
			this.totalKewajiban = totalKewajiban;
		}
		public BigDecimal getTotalTagihan()
		{
			return totalTagihan;
		}
		public void addTotalTagihan(BigDecimal totalTagihan)
		{
			this.totalTagihan = totalTagihan;
		}
		public BigDecimal getNettingSettlement()
		{
			return nettingSettlement;
		}
		public void addNettingSettlement(BigDecimal nettingSettlement)
		{
			this.nettingSettlement = nettingSettlement;
		}

}
