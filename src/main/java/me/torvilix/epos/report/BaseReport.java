package me.torvilix.epos.report;

import android.util.Log;
import android.view.Gravity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.torvilix.epos.R;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.data.SystemPrinter;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.LocaleManager;
import me.torvilix.epos.ui.activity.MultipleItem;

public abstract class BaseReport implements Report {
	SystemPrinter sysPrinter = null;
	public static DecimalFormat PRICEF = new DecimalFormat("###0.00;-###0.00");
	List<MultipleItem> datas = new ArrayList<>();
	List<NameQtyTotal> lists = new ArrayList<>();
	Date from;
	Date to;
	SimpleDateFormat DF = new SimpleDateFormat("dd/MM/yy HH:mm");
	SimpleDateFormat RF = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
	SimpleDateFormat DAYF = new SimpleDateFormat("dd/MMM/yyyy");
	SimpleDateFormat HF = new SimpleDateFormat("HH:mm");
	SimpleDateFormat QF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat DDF = new SimpleDateFormat("yyyy-MM-dd");
	
	
	public Integer client_termID = null;
	public int TERMID = 0;

	
	@Override
	public List<MultipleItem> genReport(HashMap<String,ReportFilter> conf){
		PRICEF = ePOSApplication.currency.getDF();
		if(ePOSApplication.currency.getCode().equalsIgnoreCase("USD")) {
			DF = new SimpleDateFormat("MM/dd/yy HH:mm");
			RF = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
			DAYF = new SimpleDateFormat("MMM/dd/yyyy");
		}
		if (ePOSApplication.IS_HAND_HELD) {
			return genReport58(conf);
		} else {
			return genReport80(conf);
		}
	}

	public void setReportData(List<MultipleItem> data){
		this.datas = data;
	}

	public List<MultipleItem> genReport58(HashMap<String,ReportFilter> conf){
		datas.clear();
		lists.clear();
		from = (Date)conf.get("DATE").from;
		to = (Date)conf.get("DATE").to;
		try {
			sysPrinter = (SystemPrinter) DAO.getInstance().getDao(SystemPrinter.class).queryForId(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(sysPrinter!=null&&sysPrinter.botMess1Text!=null&&sysPrinter.botMess1Text.length()>0)
			datas.add(new MultipleItem(1,1,new TitleLabel(sysPrinter.botMess1Text,Gravity.CENTER)));
		if(sysPrinter!=null&&sysPrinter.botMess2Text!=null&&sysPrinter.botMess2Text.length()>0)
			datas.add(new MultipleItem(1,1,new TitleLabel(sysPrinter.botMess2Text,Gravity.CENTER)));
		if(sysPrinter!=null&&sysPrinter.botMess3Text!=null&&sysPrinter.botMess3Text.length()>0)
			datas.add(new MultipleItem(1,1,new TitleLabel(sysPrinter.botMess3Text,Gravity.CENTER)));
		if(sysPrinter!=null&&sysPrinter.botMess4Text!=null&&sysPrinter.botMess4Text.length()>0)
			datas.add(new MultipleItem(1,1,new TitleLabel(sysPrinter.botMess4Text,Gravity.CENTER)));
		if(sysPrinter!=null&&sysPrinter.botMess5Text!=null&&sysPrinter.botMess5Text.length()>0)
			datas.add(new MultipleItem(1,1,new TitleLabel(sysPrinter.botMess5Text,Gravity.CENTER)));
		if(sysPrinter!=null&&sysPrinter.botMess6Text!=null&&sysPrinter.botMess6Text.length()>0)
			datas.add(new MultipleItem(1,1,new TitleLabel(sysPrinter.botMess6Text,Gravity.CENTER)));
		if(sysPrinter!=null&&sysPrinter.botMess7Text!=null&&sysPrinter.botMess7Text.length()>0)
			datas.add(new MultipleItem(1,1,new TitleLabel(sysPrinter.botMess7Text,Gravity.CENTER)));
		if(sysPrinter!=null&&sysPrinter.botMess8Text!=null&&sysPrinter.botMess8Text.length()>0)
			datas.add(new MultipleItem(1,1,new TitleLabel(sysPrinter.botMess8Text,Gravity.CENTER)));
		if(sysPrinter!=null&&sysPrinter.botMess9Text!=null&&sysPrinter.botMess9Text.length()>0)
			datas.add(new MultipleItem(1,1,new TitleLabel(sysPrinter.botMess9Text,Gravity.CENTER)));



		datas.add(new MultipleItem(1,1,new TitleLabel("",Gravity.CENTER)));
		datas.add(new MultipleItem(1,1,new TitleLabel(getName(),Gravity.CENTER,20)));
		datas.add(new MultipleItem(1,1,new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_date)+" : "+DAYF.format(new Date()),Gravity.LEFT)));
		datas.add(new MultipleItem(1,1,new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_time)+" : "+HF.format(new Date()),Gravity.LEFT)));
		datas.add(new MultipleItem(1,1,new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_store)+" : "+ePOSApplication.WBO_STORE_NUMBER,Gravity.LEFT)));
		if(client_termID==null) {
			datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_terminal) + " : " + ePOSApplication.termID, Gravity.LEFT)));
		} else {
			datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_terminal) + " : " + client_termID, Gravity.LEFT)));
		}
		datas.add(new MultipleItem(1,1,new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_terminal)+ " : " + ePOSApplication.stationName,Gravity.LEFT)));
		if(!ePOSApplication.REPORT_SKIP_DATE_TIME) {
			datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_from) + " : " + RF.format(from), Gravity.LEFT)));
			datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_to) + "     : " + RF.format(to), Gravity.LEFT)));
			datas.add(new MultipleItem(1, 1, new TitleLabel("", Gravity.CENTER)));
		}
		return datas;
	}
	
	public List<MultipleItem> genReport80(HashMap<String,ReportFilter> conf){
		datas.clear();
		lists.clear();
		from = (Date)conf.get("DATE").from;
		to = (Date)conf.get("DATE").to;
		try {
			sysPrinter = (SystemPrinter) DAO.getInstance().getDao(SystemPrinter.class).queryForId(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(sysPrinter!=null&&sysPrinter.botMess1Text!=null&&sysPrinter.botMess1Text.length()>0)
			datas.add(new MultipleItem(1,1,new TitleLabel(sysPrinter.botMess1Text,Gravity.CENTER)));
		if(sysPrinter!=null&&sysPrinter.botMess2Text!=null&&sysPrinter.botMess2Text.length()>0)
			datas.add(new MultipleItem(1,1,new TitleLabel(sysPrinter.botMess2Text,Gravity.CENTER)));
		if(sysPrinter!=null&&sysPrinter.botMess3Text!=null&&sysPrinter.botMess3Text.length()>0)
			datas.add(new MultipleItem(1,1,new TitleLabel(sysPrinter.botMess3Text,Gravity.CENTER)));
		if(sysPrinter!=null&&sysPrinter.botMess4Text!=null&&sysPrinter.botMess4Text.length()>0)
			datas.add(new MultipleItem(1,1,new TitleLabel(sysPrinter.botMess4Text,Gravity.CENTER)));
		if(sysPrinter!=null&&sysPrinter.botMess5Text!=null&&sysPrinter.botMess5Text.length()>0)
			datas.add(new MultipleItem(1,1,new TitleLabel(sysPrinter.botMess5Text,Gravity.CENTER)));
		if(sysPrinter!=null&&sysPrinter.botMess6Text!=null&&sysPrinter.botMess6Text.length()>0)
			datas.add(new MultipleItem(1,1,new TitleLabel(sysPrinter.botMess6Text,Gravity.CENTER)));
		if(sysPrinter!=null&&sysPrinter.botMess7Text!=null&&sysPrinter.botMess7Text.length()>0)
			datas.add(new MultipleItem(1,1,new TitleLabel(sysPrinter.botMess7Text,Gravity.CENTER)));
		if(sysPrinter!=null&&sysPrinter.botMess8Text!=null&&sysPrinter.botMess8Text.length()>0)
			datas.add(new MultipleItem(1,1,new TitleLabel(sysPrinter.botMess8Text,Gravity.CENTER)));
		if(sysPrinter!=null&&sysPrinter.botMess9Text!=null&&sysPrinter.botMess9Text.length()>0)
			datas.add(new MultipleItem(1,1,new TitleLabel(sysPrinter.botMess9Text,Gravity.CENTER)));


		datas.add(new MultipleItem(1,1,new TitleLabel("",Gravity.CENTER)));
		datas.add(new MultipleItem(1,1,new TitleLabel(getName(),Gravity.CENTER,20)));
		datas.add(new MultipleItem(1,1,new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_date)+": "
				+ DAYF.format(new Date())
				+((ePOSApplication.REPORT_SKIP_DATE_TIME==true) ? "" : ("    " + LocaleManager.getLocaleString(R.string.rpt_time) + " : " + HF.format(new Date())))
				,Gravity.LEFT)));
		datas.add(new MultipleItem(1,1,new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_store)+" : "+ePOSApplication.WBO_STORE_NUMBER+" "+LocaleManager.getLocaleString(R.string.rpt_terminal)+" : "+(client_termID==null?ePOSApplication.termID:client_termID),Gravity.LEFT)));

		if(!ePOSApplication.REPORT_SKIP_DATE_TIME) {
			datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_from) + "  :  " + RF.format(from), Gravity.LEFT)));
			datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_to) + "    :  " + RF.format(to), Gravity.LEFT)));
			datas.add(new MultipleItem(1, 1, new TitleLabel("", Gravity.CENTER)));
		}
		return datas;
	}
	
	public String getTimeWhere(){
		return " BETWEEN '"+QF.format(from)+"' AND '" + QF.format(to)+"'";
	}
	
	public String getTermID(String table){
		return (TERMID>0?(" AND "+table+" = "+TERMID+" "):"");
	}
	
	public String getToday(){
		return " BETWEEN '"+DDF.format(new Date())+" 00:00:00' AND '" + DDF.format(new Date())+" 23:59:59'";
	}
	
	
	@Override
	public List<MultipleItem> getReport(){
		return datas;
	}
	
	public void addItemQtyTotal(){
		datas.add(new MultipleItem(2,1,new NameQtyTotalLabel("Item","Qty","Total")));
		addLine();
	}
	
	public void addLine(){
		datas.add(new MultipleItem(1,1,new TitleLabel(StringUtil.leftAdjust("-",74,"-"),Gravity.LEFT)));
	}
	
	@Override
	public abstract String getName();
	
	public void setTo(Date to){
		
	}
	
	public void setFrom(Date from){
		this.from  = from;
	}

	public void addBlank(){
		datas.add(new MultipleItem(1,1,new TitleLabel("",Gravity.LEFT, 10)));
	}
	
	@Override
	public List<String> drawReport() {
		if (ePOSApplication.IS_HAND_HELD) {
			return drawReport58();
		} else {
			return drawReport80();
		}
	}

	public List<String> removeFormat(List<String> lines) {
		List<String> offlineLines = new ArrayList<>();
		for(int i=0;i<lines.size();i++){
			String line = lines.get(i);
			line = line.replaceAll("\u001d!\u0000","");
			line = line.replaceAll("\u001d!\u0001","");
			line = line.replaceAll("\u001d!\u0011","");
			line = line.replaceAll("\u001ba\u0001","");
			line = line.replaceAll("\u001ba\u0000","");
			line = line.replaceAll("\u001bi\u000f","");
			offlineLines.add(line);
		}
		return offlineLines;
	}

	public List<String> drawReport80(){
		List<String> lines = new ArrayList<>();
		for(int i=0;i<datas.size();i++){			
			String line = "";
			
			try {
				MultipleItem item = datas.get(i);
				// items restored from JSON are parsed back into their label classes
				if(item.getContent() instanceof JSONObject) {
					switch (item.getItemType()) {
						case 2:
							try {
								Object ntl = JSON.parseObject(item.getContent().toString(), ((JSONObject) item.getContent()).containsKey("qty") ? NameQtyTotalLabel.class : NameTotalLabel.class);
								item.setContent(ntl);
							} catch(Exception e0){
								try {
									NameQtyTotalLabel nql = JSON.parseObject(item.getContent().toString(), NameQtyTotalLabel.class);
									item.setContent(nql);
								} catch(Exception e1){
									e1.printStackTrace();
								}
							}
							break;
						case 1:
							try {
								Log.e("REPORT",item.getContent().toString());
								TitleLabel tl = JSON.parseObject(item.getContent().toString(), TitleLabel.class);
								item.setContent(tl);
							}catch(Exception e){
								e.printStackTrace();
							}
							break;

					}
				}

				switch(item.getItemType()){
				case 2:
					if(item.getContent() instanceof NameQtyTotalLabel){
						NameQtyTotalLabel nql = (NameQtyTotalLabel)item.getContent();
						line += "\u001d!\u0000";
						line += StringUtil.leftAdjust(nql.name, 18);
						line += StringUtil.rightAdjust(nql.qty, 6);
						line += StringUtil.rightAdjust(nql.total, 10);
						line += StringUtil.rightAdjust(nql.percent, 8);
						lines.add(line);
					} else if(item.getContent() instanceof NameTotalLabel){
						NameTotalLabel ntl = (NameTotalLabel)item.getContent();
						line += "\u001d!\u0000";
						line += StringUtil.leftAdjust(ntl.name, 18);
						line += StringUtil.rightAdjust(ntl.total, 20);
						lines.add(line);
					}
					break;
				case 1:
					TitleLabel title = (TitleLabel)item.getContent();
					if(title.fontsize>15) {
						if(title.name.length()>22) {
							line+="\u001d!\u0001";
						} else {
							line += "\u001d!\u0011";
						}
					} else {
						line+="\u001d!\u0000";
					}
					if(title.gravity==Gravity.CENTER){
						line += "\u001ba\u0001";
					} else {
						line += "\u001ba\u0000";
						if(title.name.length()>50){
							title.name = StringUtil.leftAdjust(title.name,44);
						}
					}
					line+= title.name;
					lines.add(line);
					break;
				case 5:
					
					break;
				default:
					System.out.println();
				}
			} catch (Exception e) {
				Log.e("REPORT", "error " + e.getMessage());
			}
		}
		return lines;
	}
	
	public List<String> drawReport58(){
		List<String> lines = new ArrayList<>();
		for(int i=0;i<datas.size();i++){
			String line = "";
			MultipleItem item = datas.get(i);
			switch(item.getItemType()){
			case 2:
				if (item.getContent() instanceof JSONObject)
					item.setContent(JSON.parseObject(item.getContent().toString(), ((JSONObject) item.getContent()).containsKey("qty") ? NameQtyTotalLabel.class : NameTotalLabel.class));
				if(item.getContent() instanceof NameQtyTotalLabel){					
					NameQtyTotalLabel nql = (NameQtyTotalLabel)item.getContent();
					line += "\u001d!\u0000";
					line += StringUtil.leftAdjust(nql.name, 14);
					line += StringUtil.rightAdjust(nql.qty, 4);
					line += StringUtil.rightAdjust(nql.total, 9);
					line += StringUtil.rightAdjust(nql.percent, 4);
					lines.add(line);
				} else if(item.getContent() instanceof NameTotalLabel){
					NameTotalLabel ntl = (NameTotalLabel)item.getContent();
					line += "\u001d!\u0000";
					line += StringUtil.leftAdjust(ntl.name, 14);
					line += StringUtil.rightAdjust(ntl.total, 12);
					lines.add(line);
				}
				break;
			case 1:
				TitleLabel title = null;
				if (item.getContent() instanceof JSONObject) {
					JSONObject obj = (JSONObject) item.getContent();
					Log.e("RPT", obj.toJSONString());
					title = JSON.parseObject(obj.toJSONString(), TitleLabel.class);
				} else {
					title = (TitleLabel) item.getContent();
				}
				if(title!=null) {
					if (title.fontsize > 15) {
						if (title.name.length() > 22) {
							line += "\u001d!\u0001";
						} else {
							line += "\u001d!\u0001";
						}
					} else {
						line += "\u001d!\u0000";
					}
					if (title.gravity == Gravity.CENTER) {
						line += "\u001ba\u0001";
					} else {
						line += "\u001ba\u0000";
						if (title.name.length() > 50) {
							title.name = StringUtil.leftAdjust(title.name, 30);
						}
					}
					line += title.name;
					lines.add(line);
				}
				break;
			case 5:
				
				break;
			default:
				System.out.println();
			}
		}
		return lines;
	}
}
