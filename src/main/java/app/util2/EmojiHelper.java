/*
 * Converts chat text for display: mention tags like [#Ann@42] become "@Ann", optionally with a
 * MentionSpan carrying the id, and each code in emojiCodes becomes an image span. A static block
 * compiles each code into a literal pattern mapped to a drawable id in emojiMap, which
 * addEmojiSpans, containsEmoji and stripEmojiText walk. Each build method runs a tag pass first
 * and then addEmojiSpans.
 */
package app.util2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import actionsheet.CenteredImageSpan;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.MsgEditTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class EmojiHelper {

	/**
	 * Order matters: the code at index i is drawn with resource R.mipmap.emoji_first + i.
	 */
	public final static String[] emojiCodes = { "[):0]", "[):]", "[:D]",
			"[;)]", "[:-o]", "[:p]", "[(H)]", "[:c]", "[:s]", "[:$]", "[:(]",
			"[:*(]", "[:|]", "[(a)]", "[8o|]", "[8-|]", "[*o(]", "[Lo)]",
			"[|-)]", "[*-)]", "[:-%]", "[:-*]", "[^o)]", "[8-)]", "[(|)]",
			"[(u)]", "[(S)]", "[(*)]", "[(%)]", "[(R)]", "[({)]", "[(})]",
			"[(k)]", "[(F)]", "[(W)]", "[(D)]", "[(D1)]", "[(D2)]", "[(D3)]",
			"[(D4)]", "[(D5)]", "[(D6)]", "[(D7)]", "[(D8)]", "[(D9)]",
			"[(D10)]", "[(D11)]", "[(D12)]", "[(D13)]", "[(D14)]", "[(D15)]",
			"[(D16)]", "[(D17)]", "[(D18)]", "[(D19)]", "[(D20)]", "[(D21)]",
			"[(D22)]", "[(D23)]", "[(D24)]", "[(D25)]", "[(D26)]", "[(D27)]" };

	private static final Pattern tagPattern = Pattern.compile("\\[#(.*?)@(\\d+)\\]");
	private static final Pattern tagNamePattern = Pattern.compile("\\[#(.*)@");
	private static final Pattern tagIdPattern = Pattern.compile("@(\\d+)\\]");
	private static final Spannable.Factory spanFactory = Spannable.Factory.getInstance();
	/**
	 * A HashMap, so codes are tried in no fixed order.
	 */
	private static final Map emojiMap = new HashMap();
	private static class SpanInfo{
		public int end,start;
		public MsgEditTextView.MentionSpan span;
		public SpanInfo( MsgEditTextView.MentionSpan span,int s,int e){
			this.end=e;
			this.start=s;
			this.span=span;
		}
	}
	public static Spannable toMentionSpannable(CharSequence s){

		Matcher m=tagPattern.matcher(s);
		// Offsets are taken from ret after earlier tags have already been replaced, so they line
		// up with the final text.
		String ret = s.toString();
		List<SpanInfo> list = new ArrayList<SpanInfo>();

		try {
			while(m.find()){
				String tag=m.group();

				Matcher m1=tagNamePattern.matcher(tag);
				m1.find();
				String n=m1.group();
				// "[#Ann@" loses its first two characters and its last one, giving "@Ann".
				n="@"+n.substring(2, n.length()-1);

				Matcher m2=tagIdPattern.matcher(tag);
				m2.find();
				int id=0;

				String i=m2.group();
				i=i.substring(1, i.length()-1);
				id=CommonUtils.parseIntOr(	i,0);

				// replace rewrites every copy of a tag, so a repeated tag is found here only once
				// and its later copies get no span.
				int p=ret.indexOf(tag, 0);
				if(p==-1)
					continue;
				// For "hi [#Ann@42]", p is 3 and end is 7, which is where "@Ann" sits in "hi
				// @Ann".
				int e=p+n.length();
				ret=ret.replace(tag, n);

				MsgEditTextView.MentionSpan span=new MsgEditTextView.MentionSpan(n,id);
				list.add 	(new SpanInfo(span,p,e));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		SpannableString span=new SpannableString(ret);

		// Spans are attached only after all rewriting, because a SpannableString's text is fixed
		// once it is built.
		for(SpanInfo info:list)
			span.setSpan(info.span, info.start, info.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	public static Spannable replaceTagsSpannable(CharSequence str) {

		Matcher m=tagPattern.matcher(str);

		String ret = str.toString();
		try {
			while(m.find()){
				String tag=m.group();

				Matcher m1=tagNamePattern.matcher(tag);
				m1.find();
				String n=m1.group();
				n="@"+n.substring(2, n.length()-1);

				ret=ret.replace(tag, n);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Spannable sp=spanFactory.newSpannable(ret);
		return sp;
	}

	private static void putEmojiPattern(Map map, String str, int resId) {
		// Pattern.quote makes the brackets and symbols in a code match literally.
		map.put(Pattern.compile(Pattern.quote(str)), resId);
	}

	static {

		int i = 0;
		while (i < emojiCodes.length) {
			putEmojiPattern(emojiMap, emojiCodes[i], R.mipmap.emoji_first + i);
			i++;
		}

		// The literal text emoji_delet1 also maps to an image, so it counts for containsEmoji and
		// stripEmojiText.
		putEmojiPattern(emojiMap, "emoji_delet1", R.drawable.emoji_delete);
	}

	/**
	 * Mutates span in place and returns true if it set at least one image.
	 */
	public static boolean addEmojiSpans(Context context, Spannable span,
			int width, int height) {
		Iterator iterator = emojiMap.entrySet().iterator();
		boolean rc = false;
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Matcher matcher = ((Pattern) entry.getKey()).matcher(span);
			while (matcher.find()) {
				checkSpans: {
					// Overlapping image spans are removed while each lies inside the match. The
					// first one that reaches outside causes this match to be skipped, but spans
					// removed before it stay removed.
					ImageSpan spans[] = span.getSpans(matcher.start(),
							matcher.end(), android.text.style.ImageSpan.class);
					int i = spans.length;
					int j = 0;
					do {
						if (j >= i)
							break;
						ImageSpan imageSpan = spans[j];
						if (span.getSpanStart(imageSpan) >= matcher.start()
								&& span.getSpanEnd(imageSpan) <= matcher.end())
							span.removeSpan(imageSpan);
						else
							break checkSpans;
						j++;
					} while (true);

					Drawable drawable = context.getResources().getDrawable(
							((Integer) entry.getValue()).intValue());
					drawable.setBounds(0, 0, width, height);
					span.setSpan(new CenteredImageSpan(drawable, 0), matcher.start(),
							matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					rc = true;
				}
			}
		}
		return rc;
	}

	/**
	 * Stops at the first match of any pattern, the delete entry included.
	 */
	public static boolean containsEmoji(String s) {
		Iterator iterator = emojiMap.entrySet().iterator();
		boolean rc = false;
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Matcher matcher = ((Pattern) entry.getKey()).matcher(s);
			while (matcher.find()) {
				return true;
			}
		}
		return rc;
	}
	public static CharSequence stripEmojiText(CharSequence str) {

		String ret = str.toString();

		Matcher m=tagPattern.matcher(str);

		try {
			while(m.find()){
				String tag=m.group();

				Matcher m1=tagNamePattern.matcher(tag);
				m1.find();
				String n=m1.group();
				n="@"+n.substring(2, n.length()-1);

				ret=ret.replace(tag, n);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}


		Iterator iterator = emojiMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			// Each pattern runs on ret as the previous one left it; a failure is printed and the
			// remaining patterns still run.
			try {
				Matcher matcher = ((Pattern) entry.getKey()).matcher(ret);
				while (matcher.find()) {
					ret = matcher.replaceAll("[表情]");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ret;
	}
	
	public static CharSequence replaceTagsWithNames(CharSequence str) {
		String ret = str.toString();

		Matcher m=tagPattern.matcher(str);

		try {
			while(m.find()){
				String tag=m.group();

				Matcher m1=tagNamePattern.matcher(tag);
				m1.find();
				String n=m1.group();
				n="@"+n.substring(2, n.length()-1);
				ret=ret.replace(tag, n);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Builds a Spannable with mention tags shown as names and emoji codes as images
	 *
	 */
	public static Spannable buildEmojiSpannable(Context context, CharSequence cs) {
		return buildEmojiSpannableSized(context, cs, 0);
	}

	/**
	 * Builds a Spannable with mention tags shown as names and emoji codes as images
	 *
	 */
	public static Spannable buildEmojiSpannableSized(Context context, CharSequence cs, int sizeDP) {
		// Empty text returns null, not an empty Spannable.
		if(CommonUtils.isEmptyText(cs)) {
			return null;
		}
		// A text ending in ']' gets a trailing space, which stays in the result.
		if("]".equals(cs.subSequence(cs.length()-1, cs.length()))){
			cs = cs + " ";
		}
		Spannable sp = null;
		// Non-positive sizes default to 18 dp; both sides use this value, so images are square.
		if(sizeDP <= 0) {
			sizeDP = 18;
		}
		sp=replaceTagsSpannable(cs);
		addEmojiSpans(context, sp, BitmapUtil.dpToPx(sizeDP), BitmapUtil.dpToPx(sizeDP));

		return sp;
	}

	/**
	 * Skips the tag pass, so [#name@id] stays raw; width and height are pixels and have no
	 * default.
	 */
	public static Spannable buildEmojiSpannableWh(Context context, CharSequence cs, int width, int height) {
		if(CommonUtils.isEmptyText(cs)) {
			return null;
		}
		if("]".equals(cs.subSequence(cs.length()-1, cs.length()))){
			cs = cs + " ";
		}
		Spannable sp = null;

		sp=spanFactory.newSpannable(cs);
		addEmojiSpans(context, sp, width, height);

		return sp;
	}

	/**
	 * Builds a Spannable with mention tags as mention spans and emoji codes as images
	 *
	 */
	public static Spannable buildMentionEmojiSpannable(Context context, CharSequence cs, int sizeDP) {
		if(CommonUtils.isEmptyText(cs)) {
			return null;
		}
		if("]".equals(cs.subSequence(cs.length()-1, cs.length()))){
			cs = cs + " ";
		}
		Spannable sp = null;
		if(sizeDP <= 0) {
			sizeDP = 18;
		}

		// Mentions become spans first, so emoji offsets refer to the rewritten text.
		sp=toMentionSpannable(cs);
		addEmojiSpans(context, sp, BitmapUtil.dpToPx(sizeDP), BitmapUtil.dpToPx(sizeDP));

		return sp;
	}

	/**
	 * A non-positive current user id returns false before any scanning; an unparsable tag id
	 * becomes 0 and so never matches.
	 */
	public static boolean isMentionedMe(CharSequence cs){
		long uid = SlothChat.getInstance().getUserId();
		if(uid <= 0) {
			return false;
		}
		Matcher m=tagPattern.matcher(cs);
		try {
			while(m.find()){
				String tag=m.group();

				Matcher m2=tagIdPattern.matcher(tag);
				m2.find();
				long id=0;

				String i=m2.group();
				i=i.substring(1, i.length()-1);
				id=CommonUtils.parseIntOr(	i,0);

				if(uid == id) {
					return true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
