/*
 * Turns server codes and raw values into display strings and numbers. These include localized sex,
 * pass and star-sign names chosen by a language code, joined addresses, country names, flag
 * drawables, grouped numbers, rounded distances, and list, age and blood-type codes. No method
 * keeps state between calls.
 */
package com.garderen.frendy2.model;

import android.content.Context;

import java.text.DecimalFormat;
import java.util.Locale;

public class TranslateParsingCodeUtil {

	/**
	 * Only "ko", "ja" and "zh" get their own names; any other language falls back to English, and
	 * sexCode indexes the two-entry array directly.
	 */
	public String getSex(String localLanguage, int sexCode) {
		String sex = null;
		String[] sexArray = null;
		
		if(localLanguage.equals("ko")) {
			sexArray = new String[] {
					"남성", "여성"
			};
		} else if(localLanguage.equals("ja")) {
			sexArray = new String[] {
					"男性", "女性"
			};
		} else if (localLanguage.equals("zh")) {
			sexArray = new String[] {
					"男性", "女性"
			};
		} else {
			sexArray = new String[] {
					"Male", "Female"
			};
		}
		
		sex = sexArray[sexCode];
		
		return sex;
	}
	
	/**
	 * Blank pieces are dropped and the rest are trimmed and joined with ", ". While city still
	 * refers to the initial empty literal no separator is added, so "A , ,B" gives "A, B".
	 */
	public String convertToFullAddress(String sidoConvertAddress) {
		String[] sidoSdgSplit = sidoConvertAddress.split(",");
		
		String city = "";

		for(int i=0; i<sidoSdgSplit.length; i++) {
			if( !sidoSdgSplit[i].trim().equals(""))
			city += ((city == ""? "" : ", ") + sidoSdgSplit[i].trim());
		}
		
		return city;
	}
	
	public String getChargeCode(String localLanguage, int chargeCode) {
		String chargeType = null;
		String[] chargeTypeArray = null;
		
		if(localLanguage.equals("ko")) {
			chargeTypeArray = new String[] {
					"1일 이용권", "3일 이용권", "10일 이용권", "30일 이용권",
					"7일 이용권", "30일 이용권", "6개월 이용권", "1년 이용권"
			};
		} else if(localLanguage.equals("ja")) {
			chargeTypeArray = new String[] {
					"1日利用券 ", "3日利用券 ", "10日利用券 ", "30日利用券 ",
					"7日利用券 ", "30日利用券 ", "6ヶ月利用券 ", "1年利用券"
			};
		} else if (localLanguage.equals("zh")) {
			chargeTypeArray = new String[] {
					"1天票", "3天票", "10天票", "30天票",
					"7天票", "30天票", "6个月票 ", "1年票"
			};
		} else {
			// this list only covers codes 5 and up
			chargeCode -= 4;
			chargeTypeArray = new String[] {
					"7days pass", "30days pass", "6months pass", "1year pass"
			};
		}
		
		// Codes start at 1. Example: code 6 picks the sixth localized entry, or in English 6-4=2
		// gives index 1, "30days pass".
		chargeType = chargeTypeArray[chargeCode-1];
		
		return chargeType;
	}
	
	public String getStar(String localLanguage, int loveCode) {
		String myStar = null;
		String[] starArray = null;
		
		if(localLanguage.equals("ko")) {
			starArray = new String[] {
					"염소자리", "물병자리", "물고기자리", "양자리",
					"황소자리", "쌍둥이자리", "게자리", "사자자리",
					"처녀자리", "천칭자리", "전갈자리", "사수자리"
			};
		} else if(localLanguage.equals("ja")) {
			starArray = new String[] {
					"山羊座", "みずがめ座", "魚座", "おひつじ座",
					"おうし座", "ふたご座", "かに座", "しし座",
					"乙女座", "てんびん座", "はさそり座", "射手座"
			};
		} else  if(localLanguage.equals("zh")) {
			starArray = new String[] {
					"摩羯座", "水瓶座", "双鱼座", "白羊座",
					"金牛座", "双子座", "癌症", "狮子座",
					"处女座", "天秤座", "天蝎座", "射手座"
			};
		} else {
			starArray = new String[] {
					"Capricorn", "Aquarius", "Pisces", "Aries",
					"Taurus", "Gemini", "Cancer", "Leo",
					"Virgo", "Libra", "Scorpio", "Sagittarius"
			};
		}
		
		myStar = starArray[loveCode];
		
		return myStar;
	}
	
	public int setStarCode(String s) {
		int starCode = 0;

		if(s != null) {
			// Example: "0315" parses to 315, which falls in 220..320 and gives 2 (Pisces). Dates
			// 1223 to 1231 and any out-of-range value fall to the final else and give 0, and a
			// null string also gives 0. Non-numeric text throws NumberFormatException.
			int num = Integer.parseInt(s);

			// MMDD birthday to an index into getStar's sign list
			if(101 <= num && num <= 120)
				starCode = 0;
			else if(121 <= num && num <= 219)
				starCode = 1;
			else if(220 <= num && num <= 320)
				starCode = 2;
			else if(321 <= num && num <= 420)
				starCode = 3;
			else if(421 <= num && num <= 521)
				starCode = 4;
			else if(522 <= num && num <= 621)
				starCode = 5;
			else if(622 <= num && num <= 722)
				starCode = 6;
			else if(723 <= num && num <= 823)
				starCode = 7;
			else if(824 <= num && num <= 923)
				starCode = 8;
			else if(924 <= num && num <= 1023)
				starCode = 9;
			else if(1024 <= num && num <= 1122)
				starCode = 10;
			else if(1123 <= num && num <= 1222)
				starCode = 11;
			else
				starCode = 0;
		}

		return starCode;
	}

	public String convertIsoToAddress(String deviceLangugeCode, String simCountryCode) {

		Locale loc = new Locale(deviceLangugeCode, simCountryCode);
		// The country name is rendered in the device's default locale, not in deviceLangugeCode.
		return loc.getDisplayCountry();
	}

	public int convertFileNameToResourceId(Context mContext, String isoCode) {
		
		int flagResource = 0; 
		// The flag drawable for "DO" is looked up as "dm". Drawable names are lower-cased ISO
		// codes, and a code with no drawable falls back to "us".
		if(isoCode.equals("DO")) {
			isoCode = "DM";
		}
		flagResource = mContext.getResources().getIdentifier(isoCode.toLowerCase(), "drawable", mContext.getPackageName());
		if(flagResource == 0) {
			flagResource = mContext.getResources().getIdentifier("us", "drawable", mContext.getPackageName());
		}
		return flagResource;
	}
	
	public String changeNumberDot(int number) {
		// Grouping separators follow the default locale, so 1234567 becomes "1,234,567" where the
		// separator is a comma.
		DecimalFormat myFormatter = new DecimalFormat("###,###,###,###");
		String output = myFormatter.format(number);

		return output;
	}
	
	public int getChattingListType(int cwid, int cwmode, int cwchk, String pic) {
		int type = 0;
		
		// Mode 1 gives 0 to 3, with 3 for an empty pic and cwchk 0, 2 for an empty pic otherwise,
		// and 1 or 0 for a non-empty pic by the same cwchk test. Other modes give 5 or 7 for an
		// empty pic and 4 or 6 otherwise, taking the lower pair when cwid is 1.
		if(cwmode == 1) {
			if(pic.equals("")) {
				if(cwchk == 0) {
					type = 3;
				} else {
					type = 2;
				}
			} else {
				if(cwchk == 0) {
					type = 1;
				} else {
					type = 0;
				}
			}
		} else {
			if(cwid == 1) {
				if(pic.equals("")) {
					type = 5;
				} else {
					type = 4;
				}
			} else {
				if(pic.equals("")) {
					type = 7;
				} else {
					type = 6;
				}
			}
		}
		
		return type;
	}
	
	
	/** 거리 값을 m / Km 표시 문자열로 변환 **/
	public String getDistance(String getResDist) {
		String getReturnDist = "";
		if(getResDist != null) {
			getReturnDist = "10 Km";
			try {
				String temp = null;
				int intDotPosition = getResDist.indexOf('.');
				if(intDotPosition != -1)
					temp = getResDist.substring(0, intDotPosition);
				else 
					temp = getResDist;

				// Only the integer part is parsed. Example: "1234.5" becomes 1234, is rounded down
				// to 1200 and is shown as "1.2 Km", while "57" shows "50 m". Text that fails to
				// parse leaves the "10 Km" default.
				int intDist = Integer.parseInt(temp);
				
				if(intDist < 1000) {
					getReturnDist = ((intDist/10)*10) + " m";
				} else {
					getReturnDist = ((intDist/100)*100)/(double)1000 + " Km";
				}
			} catch (Exception e) {}
		} else {
			getReturnDist = "";
		}
		
		return getReturnDist;
	}
	
	public int getAgeCode(int age) {
		int ageCode = 0;
		if (age <= 19) {
			ageCode = 1;
		} else if (age >= 20 && age <= 29) {
			ageCode = 2;
		} else if (age >= 30 && age <= 39) {
			ageCode = 3;
		} else if (age >= 40 && age <= 49) {
			ageCode = 4;
		} else {
			ageCode = 5;
		}
		return ageCode;
	}

	public String getBlood(int bloodCode) {
		String bloodType = null;

		switch(bloodCode) {
			case 0:
				bloodType = "A"; break;
			case 1:
				bloodType = "B"; break;
			case 2:
				bloodType = "O"; break;
			case 3:
				bloodType = "AB"; break;
			default :
				bloodType = "A"; break;
			}
		
		return bloodType;
	}

}
