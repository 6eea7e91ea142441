/*
 * Classifies a host filter into a type code and a match value by splitting it into labels with
 * PatternSplitter and looking for wildcard labels at the left end, at the right end or in between.
 * Type 0 means no usable value and type 1 the text as is. Types 2 to 4 hold the text with one
 * wildcard character trimmed from the right end, the left end or both. Type 5 means a wildcard in
 * the middle, and the text is kept whole.
 */
package ZenriRa;

public class ParsedHostPattern {
	public final int type;

	public final String value;

	public final String fullText;

	public final String sourceKey;

	public ParsedHostPattern(int type, String value, String fullText, String sourceKey) {
		this.type = type;
		this.value = value;
		this.fullText = fullText;
		this.sourceKey = sourceKey;
	}

	public static ParsedHostPattern parse(String filter, String sourceKey, boolean tryParseWildcard) {
		if (filter == null) {
			// nullの場合は、無効とする。
			return new ParsedHostPattern(0, null, null, sourceKey);
		}

		if (!tryParseWildcard) {
			// 構文解析を実施しない場合は、そのままの値を使用する。
			return new ParsedHostPattern(1, filter, filter, sourceKey);
		}

		PatternSplitter ps = new PatternSplitter(filter);
		HostLabel[] labels = ps.getLabels();
		String fullText = ps.getFullText();

		int labelCount = labels.length;

		if (labels == null || labels.length == 0) {
			// ホワイトホストリストのエントリーが存在しない場合は、無効とする。
			return new ParsedHostPattern(0, null, null, sourceKey);
		}

		int resultType;
		String resultValue;

		if (labels.length == 1) {
			// ワイルドカードのみの場合は、値なしとする。
			if (labels[0].isWildcard()) {
				resultType = 0;
				resultValue = null;
			} else {
				resultType = 1;
				resultValue = fullText;
			}
		} else {
			// Only non-empty wildcard labels count, and each trim below removes exactly one
			// character from its end. So fullText "*.a.b" with a leading wildcard label gives type
			// 3 and value ".a.b".
			int totalLength = fullText.length();
			boolean wildcardAtLeft = false;
			boolean wildcardAtRight = false;
			boolean wildcardInMiddle = false;

			// ワイルドカード文字が先頭にあるか？
			if (labels[0].isWildcard() && !labels[0].isEmptyLabel()) {
				wildcardAtLeft = true;
			}

			// ワイルドカード文字が末尾にあるか?
			if (labels[labelCount - 1].isWildcard() && !labels[labelCount - 1].isEmptyLabel()) {
				wildcardAtRight = true;
			}

			// 先頭および末尾以外にワイルドカード文字が含まれるか？
			for (int i = 1; i < labelCount - 1; i++) {
				if (labels[i].isWildcard() && !labels[i].isEmptyLabel()) {
					wildcardInMiddle = true;
				}
			}

			// A middle wildcard takes precedence over end wildcards, so a pattern with wildcards
			// in all three places is type 5.
			if (wildcardInMiddle) {
				// 複雑なワイルドカードのため、全体の文字列を使用。
				resultType = 5;
				resultValue = fullText;
			} else if (wildcardAtLeft && wildcardAtRight) {
				// 双方のみワイルドカード文字使用。
				resultType = 4;
				resultValue = fullText.substring(1, totalLength - 1);
			} else if (wildcardAtLeft) {
				// 左のみワイルドカード文字使用。
				resultType = 3;
				resultValue = fullText.substring(1, totalLength);
			} else if (wildcardAtRight) {
				// 右のみワイルドカード文字使用。
				resultType = 2;
				resultValue = fullText.substring(0, totalLength - 1);
			} else {
				// ワイルドカード文字は未使用。
				resultType = 1;
				resultValue = fullText;
			}
		}

		return new ParsedHostPattern(resultType, resultValue, fullText, sourceKey);
	}
}
