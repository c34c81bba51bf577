/*
 * Masks contact details with "**", first mobile-style numbers and then contact keywords and long
 * digit runs. It can optionally collapse any masked result to "****".
 */
package app.text.filter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PrivacyMasker {

	// 屏蔽手机号等联系方式，malice为true时只要有内容被屏蔽就返回****
	public static String maskContact(String text0, boolean malice){
		String text = "";
		if(!(null == text0)){
			String text1 = text0;
			try {
				if( "".equals(text0)){
					return text;
				}
				// Text containing http is returned unchanged, skipping both masking passes.
				if(text1.contains("http")){
					return text1;
				}
				// Matches 11 digits starting 13, 15, 16, 18 or 19, optionally after 86, with no
				// digit on either side; "call 13812345678" becomes "call **".
				Pattern compile = Pattern.compile("(?<!\\d)(?:(?:1[35689]\\d{9})|(?:861[35689]\\d{9}))(?!\\d)");
				Matcher matcher = compile.matcher(text1);
				while (matcher.find()) {
					String group = matcher.group();
					text1 = text1.replace(group, "**");
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			String text2 = maskContactKeywords(text1);
			// The result is compared with the untouched input, so a change from either pass
			// triggers "****".
			if(malice && !text0.equals(text2)){
				return "****";
			}
			return text2;
		}
		return text;
	}

	// 屏蔽潜在的联系方式
	private static String maskContactKeywords(String text){
		try{
			if(null == text){
				return "";
			}
			// 抑制敏感词汇表
			String METACHARS = "(耳萌|裸聊|果聊|真人收费|加我微信|加我W|wechat|加wei|加个w|加个wx|加我微|加个微|w-x|v-x|加Q|加q|\\+q|\\+Q|w~x|加微|加v|加vx|加WX|加wx|\\+V|\\+微|加V|wx|weixin|加微信|v聊|q聊|" +
					"Qq|qQ|微❤|威信|扣扣|扣聊|微芯|q扣|扣q|抠聊|微x|w信|wxin|weix|Vx|vx|Wx|wX|" +
					"1[0-9]{10}|" + // phone number
					"[0-9\\-\\_]{9,16}|" + // other number
					"[0-9\n]{10,30}" + // number
					")+";
			StringBuilder regexBuilder = new StringBuilder();
			regexBuilder.append(METACHARS);
			// The trailing + joins adjacent alternatives into one match; "123456789" hits the
			// 9-to-16 rule and becomes "**".
			Pattern compile = Pattern.compile(regexBuilder.toString());
			Matcher matcher = compile.matcher(text);
			while (matcher.find()) {
				String group = matcher.group();
				text = text.replace(group, "**");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return text;
	}
}
