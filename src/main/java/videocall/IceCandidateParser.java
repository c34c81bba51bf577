/*
 * Fills an IceInfo from an ICE candidate line. Transport and candidate type come from substring
 * checks; the first two dotted addresses become the local and related address, and the ports are
 * cut out between fixed markers. Failures fall back to port 0 instead of throwing.
 */
package videocall;

import com.fenvirel.im.webrtc.model.IceInfo;

import app.util2.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class IceCandidateParser {

	public static List findIpAddresses(String line) {
		List ipList = new ArrayList();
		try {
			// Matches dotted IPv4 addresses with octets from 0 to 255; every match is collected in
			// order.
			Pattern pattern = Pattern.compile("((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)");
			Matcher matchChange = pattern.matcher(line);
			while (matchChange.find()) {
				ipList.add(matchChange.group());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ipList;
	}

	public static void parseCandidate(IceInfo iceInfo, String candidateString) {
		if (CommonUtils.isNotEmptyText(candidateString)) {
			// Plain substring tests where the first match wins; udp is tested before tcp.
			if (candidateString.contains("udp")) {
				iceInfo.setTran("udp");
			} else if (candidateString.contains("tcp")) {
				iceInfo.setTran("tcp");
			}
			if (candidateString.contains("host")) {
				iceInfo.setType("host");
			} else if (candidateString.contains("relay")) {
				iceInfo.setType("relay");
			} else if (candidateString.contains("srflx")) {
				iceInfo.setType("srflx");
			} else if (candidateString.contains("prflx")) {
				iceInfo.setType("prflx");
			}

			List ipAddressList = IceCandidateParser.findIpAddresses(candidateString);
			// With fewer than two addresses, such as a candidate with no raddr, the address fields
			// are left untouched.
			if (ipAddressList != null && ipAddressList.size() >= 2) {
				String laddr = (String) ipAddressList.get(0);
				String lport = "0";
				try {
					lport = IceCandidateParser.extractValue(candidateString, (String) ipAddressList.get(0), "typ").trim();
				} catch (Exception e) {
					e.printStackTrace();
				}
				String raddr = (String) ipAddressList.get(1);
				String rport = "0";
				try {
					rport = IceCandidateParser.extractValue(candidateString, "rport", "generation").trim();
				} catch (Exception e) {
					e.printStackTrace();
				}

				iceInfo.setAddr(laddr + ":" + lport);
				iceInfo.setRaddr(raddr + ":" + rport);
			}
		}

	}

	/**
	 * Returns the text after startString up to the first endString, or 0 when either is missing.
	 */
	public static String extractValue(String text, String startString, String endString) {
		try {
			int st = text.indexOf(startString);
			int end = text.indexOf(endString);
			if (st < 0) {
				return "0";
			}
			if (end < 0) {
				return "0";
			}
			String result = text.substring(st, end);
			return result.substring(startString.length());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "0";
	}

}
