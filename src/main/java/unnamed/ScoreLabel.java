/*
 * Formats a number and a short text as one label: the value zero-padded to five digits, a space,
 * then the text cut to five characters. The public constructor yields value 0 and empty text,
 * giving the display text "00000 ".
 */
package unnamed;

public final class ScoreLabel {

        private static int maxDigits= "99999".length();
	private static char[] paddingBuffer= new char[maxDigits];
        static {
            for (int i= 0; i<paddingBuffer.length; i++) {
                paddingBuffer[i]= '0';
            }

        }

	public final int value;
	public final String text;
	public final String paddedValue;
	public final String displayText;

	public ScoreLabel() {
		this("", 0);
	}

	private ScoreLabel(String text, int value) {
		this.value= value;
		int len= text.length();
		this.text = (len > 5) ? text.substring(0, 5) : text;
		paddedValue= padValue();
		displayText= new StringBuffer()
                        .append(paddedValue)
                        .append(" ")
                        .append(this.text)
                        .toString();
	}

	/**
	 * Value 42 gets three padding characters and becomes "00042". A value above 99999 makes padLen
	 * negative, and the String constructor throws IndexOutOfBoundsException.
	 */
	private String padValue() {
		String valueStr= "" + value;
		int valueLen= valueStr.length();
		int padLen= maxDigits - valueLen;
		StringBuffer sb=new StringBuffer() ;
                sb.append(new String(paddingBuffer, 0, padLen));
                sb.append(value);
                return sb.toString();
	}

	public final String toString() {
		return displayText;
	}

}
