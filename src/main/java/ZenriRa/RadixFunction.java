package ZenriRa;

import java.util.Stack;

/**
 * params[0] is the target radix and optional params[1] the source radix, default 10; e.g. "255" with
 * ["16"] gives "FF".
 */
public class RadixFunction extends FunctionBase implements Function {
  // upper-case digits followed by lower-case digits; both halves map to the same values
  private static String digits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "0123456789abcdefghijklmnopqrstuvwxyz";
  @Override
  public String convert(String value, String[] params) throws MetadataException {
    if (params.length < 1) {
      throw new MetadataException(ConfigUtil.getSource(this), "You must set at least one parameter.");
    }
    int targetRadix = ConfigUtil.toInt(params[0], 0);
    // digits.length() / 2 is 36, the upper bound for both radixes.
    if (targetRadix < 2||targetRadix > digits.length() / 2) {
      throw new MetadataException(ConfigUtil.getSource(this), "The radix base number must between 2 and 36.");
    }
    int sourceRadix = params.length > 1 ? ConfigUtil.toInt(params[1], 10) : 10;
    if (sourceRadix < 2||sourceRadix > digits.length() / 2) {
      throw new MetadataException(ConfigUtil.getSource(this), "The radix base number must between 2 and 36.");
    }
    try {
      return toRadix(fromRadix(value, sourceRadix), targetRadix);
    }
    catch (Exception ex) {
      throw new MetadataException(ConfigUtil.getSource(this), ConfigUtil.getMessage(ex));
    }
  }

  private String toRadix(long val, int radix) {
    if (radix == 10) {
      return ConfigUtil.formatLong(val);
    }
    Stack digit_stack = new Stack();
    StringBuilder sb = new StringBuilder(0);
    long rem = val;
    while (rem != 0) {
      // Output digits always come from the upper-case half; a negative value's remainders are negative.
      digit_stack.push(digits.charAt((int)Math.abs(rem % radix)) + "");
      rem /= radix;
    }
    while (digit_stack.size() > 0) {
      sb.append(digit_stack.pop());
    }
    // Zero pushes no digits, so it is written as "0"; a negative value keeps its sign.
    return sb.length() == 0 ? "0" : (val < 0 ? "-" : "") + sb.toString();
  }

  private long fromRadix(String value, int radix) throws MetadataException {
    if (radix == 10) {
      return ConfigUtil.parseLong(value, 0L);
    }
    char[] digits_ary = value.toCharArray();
    int len = digits_ary.length;
    long val = 0;
    long base = 1;
    int offset = digits.length() / 2;
    int i = len - 1;
    while (i >= 0) {
      int digit = digits.indexOf(digits_ary[i]);
      // indexOf finds lower-case letters only in the second half; subtracting 36 maps 'f' from 51
      // to 15, same as 'F'.
      if (digit >= offset) {
        digit -= offset;
      }
      if (digit < 0 || digit >= radix) {
        throw new MetadataException(ConfigUtil.getSource(this), "Error parsing number [" + value + "].");
      }
      // E.g. "1f" in radix 16 gives 15 * 1 + 1 * 16 = 31.
      val += digit * base;
      base *= radix;
      i--;
    }
    return val;
  }
}
