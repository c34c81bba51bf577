/*
 * Edit text that inserts mentions as MentionSpan ranges carrying a user id. insertMention writes
 * the text and attaches the span. getRealText, getUserIdArray and getUserIdString use only the
 * spans whose text still equals their stored name. onTextChanged removes a whole mention when a
 * single deletion breaks it.
 */
package com.fenvirel.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.util2.CommonUtils;

public class MsgEditTextView extends AppCompatEditText {

	private StringBuilder mentionBuilder;

	public static class MentionRange {

		int start;
		int end;
		String text;

		/**
		 * @param start
		 *            起始位置
		 * @param end
		 *            结束位置
		 * @param text
		 *            插入的字符
		 */
		public MentionRange(int start, int end, String text) {
			this.start = start;
			this.end = end;
			this.text = text;
		}
	}

	/**
	 * Both paint hooks are empty, so the span changes nothing on screen and only tags a range with
	 * a name and a user id.
	 */
	public static class MentionSpan extends MetricAffectingSpan {

		private String name;
		private long userId;

		public MentionSpan(String name, long userId) {
			this.name = name;
			this.userId = userId;
		}

		public String getName() {
			return name;
		}

		public long getUserId() {
			return userId;
		}

		@Override
		public void updateMeasureState(TextPaint p) {

		}

		@Override
		public void updateDrawState(TextPaint tp) {

		}
	}

	private void addMentionSpan(Spannable spannable, MentionRange mention, long userId) {
		MentionSpan mentionSpan = new MentionSpan(mention.text, userId);
		spannable.setSpan(mentionSpan, mention.start, mention.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public MsgEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void insertMention(String teamName, String userName, long userId) {

		mentionBuilder = new StringBuilder();
		if (!TextUtils.isEmpty(teamName))
			mentionBuilder.append(teamName).append(userName).append(" ");
		else
			mentionBuilder.append(userName).append(" ");
		getText().insert(getSelectionStart(), mentionBuilder.toString());

		// The span is set on a copy that then replaces the whole text through setText, which moves
		// the cursor, so setSelection restores it afterwards.
		SpannableString spanString = new SpannableString(getText());
		// The insertion pushes the selection past the new text. With no team name, the range also
		// takes in the character just before it, and the stored name gets a leading "@". For
		// example, with the cursor at 1 after "@" and userName "Ann", the selection end becomes 5,
		// the start is 5-4-1=0, and the range holds "@Ann ".
		int startIndex = getSelectionEnd() - mentionBuilder.toString().length()
				- (TextUtils.isEmpty(teamName) ? 1 : 0);
		int lastIndex = getSelectionEnd();
		if (!TextUtils.isEmpty(teamName))
			addMentionSpan(spanString, new MentionRange(startIndex, lastIndex, mentionBuilder.toString()), userId);
		else
			addMentionSpan(spanString, new MentionRange(startIndex, lastIndex, "@" + mentionBuilder.toString()), userId);

		setText(spanString);
		setSelection(lastIndex);
	}

	public String getRealText() {
		String mRealText = getText().toString();
		// Each matching span's text is rebuilt as a tag from the name minus its first character
		// plus the user id. For example, "@Ann " with id 7 becomes "[#Ann @7] ". String.replace
		// rewrites every occurrence of that text.
		if (CommonUtils.isNotEmptyText(mRealText)) {
			Spanned textSS = getText();
			MentionSpan[] ss = textSS.getSpans(0, getText().length(), MentionSpan.class);
			for (MentionSpan span : ss) {
				String uName = getText().toString().substring(getText().getSpanStart(span),
						getText().getSpanEnd(span));
				if (uName.equals(span.getName()))
					mRealText = mRealText.replace(uName, "[#" + uName.substring(1, uName.length()) + "@"
							+ span.getUserId() + "] ");
			}
		}
		return mRealText;
	}

	public long[] getUserIdArray() {
		MentionSpan[] ss = getText().getSpans(0, getText().length(), MentionSpan.class);
		// Sized to all spans but filled only for spans that still match, so the trailing slots
		// stay 0 when some mentions were edited. No spans at all gives an empty array.
		long[] userIdArray = null;
		if (ss != null && ss.length > 0) {
			userIdArray = new long[ss.length];
			int i = 0;
			for (MentionSpan span : ss) {
				String uName = getText().toString().substring(getText().getSpanStart(span),
						getText().getSpanEnd(span));
				if (uName.equals(span.getName())) {
					userIdArray[i] = span.getUserId();
					i++;
				}
			}
		}
		if (userIdArray == null)
			return new long[0];
		else
			return userIdArray;
	}

	public String getUserIdString() {
		MentionSpan[] ss = getText().getSpans(0, getText().length(), MentionSpan.class);
		StringBuilder sb = new StringBuilder();
		for (MentionSpan span : ss) {
			String uName = getText().toString().substring(getText().getSpanStart(span),
					getText().getSpanEnd(span));
			if (uName.equals(span.getName())) {
				sb.append(span.getUserId());
				sb.append(",");
			}
		}
		// Drops the trailing comma; with no matching spans the result is an empty string.
		if (!TextUtils.isEmpty(sb.toString()))
			sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (lengthBefore == 1 && lengthAfter == 0) {
			Spanned textSS = getText();
			MentionSpan[] ss = textSS.getSpans(0, getText().length(), MentionSpan.class);
			for (MentionSpan span : ss) {
				// 删除了提及末尾的字符时，整段移除该提及
				if (getText().getSpanEnd(span) == start && !getText().toString()
						.substring(getText().getSpanStart(span), getText().getSpanEnd(span)).equals(span.getName())) {
					getText().delete(getText().getSpanStart(span), getText().getSpanEnd(span));
					// Only one broken mention is removed per deletion, because the delete shifts
					// the offsets of the remaining spans.
					break;
				}
			}
		}

	}
}
