/*
 * Checks whether a string is a well-formed identity card number in either the 15- or the
 * 18-character form. A length of 15 goes to a check that needs all digits and a real yyMMdd birth
 * date; any other non-empty length goes to the 18-character check. That check needs exactly 18
 * characters, 17 leading digits, a real yyyyMMdd birth date, and a last character that matches the
 * weighted sum of the first 17 digits modulo 11. Dates are checked by parsing and then formatting
 * again.
 */
package com.nortavo.platform.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>18位身份证号码各位的含义:</p>
 * <p>1-2位省、自治区、直辖市代码；</p>
 * <p>3-4位地级市、盟、自治州代码；</p>
 * <p>5-6位县、县级市、区代码；</p>
 * <p>7-14位出生年月日，比如19670401代表1967年4月1日，</p>
 * <p>15-17位为顺序号，其中17位（倒数第二位）男为单数，女为双数；</p>
 * <p>18位为校验码：0-9或x。</p>
 * <p>校验码生成具体算法：</p>
 * <p>将身份证号码前17位数分别乘以不同的系数。从第一位到第十七位的系数分别为：7－9－10－5－8－4－2－1－6－3－7－9－10－5－8－4－2</p>
 * <p>将这17位数字和系数相乘的结果相加。用加出来和除以11，看余数是多少？</p>
 * <p>余数只可能有0－1－2－3－4－5－6－7－8－9－10这11个数字。其分别对应的最后一位身份证的号码为1－0－x －9－8－7－6－5－4－3－2。</p>
 * <p>通过上面得知如果余数是2，就会在身份证的第18位数字上出现罗马数字的Ⅹ。如果余数是10，身份证的最后一位号码就是2。</p>
 */
public final class IdCardValidator {

    /**
     * 加权因子常数
     */
    private static int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

    /**
     * 是不是合法的身份证号码
     */
    public static boolean isValidIdCard(String idcard) {
        // Null and empty strings fail here; a wrong length other than 15 fails inside isValid18.
        if (idcard == null || "".equals(idcard)) {
            return false;
        }
        if (idcard.length() == 15) {
            return isValid15(idcard);
        }
        return isValid18(idcard);
    }

    /**
     * 验证18位身份编码是否合法
     */
    private static boolean isValid18(String idcard) {
        if (idcard == null) {
            return false;
        }
        if (idcard.length() != 18) {
            return false;
        }

        String idcard17 = idcard.substring(0, 17);
        // Only ASCII digits pass, which toDigits depends on later.
        if (!idcard17.matches("^[0-9]*$")) {
            return false;
        }

        // 验证前17位生日是否合法
        String birthday = idcard.substring(6, 14);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            // Parsing is lenient, so 19670231 becomes 3 March 1967 and formats back as 19670303;
            // the mismatch rejects dates that do not exist.
            Date birthDate = sdf.parse(birthday);
            String tmpDate = sdf.format(birthDate);
            if(!tmpDate.equals(birthday)) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }

        String idcard18Code = idcard.substring(17, 18); // 获取校验位
        char[] chars = idcard17.toCharArray();

        int[] digits = toDigits(chars);
        int weightedTotal = weightedSum(digits); // 用来保存前17位各自乘以加权因子后的总和

        String checkCode = null;
        // Worked example: a weighted total of 167 gives 167 % 11 = 2, so the last character must
        // be x.
        switch(weightedTotal % 11) {
        case 0:
            checkCode = "1"; break;
        case 1:
            checkCode = "0"; break;
        case 2:
            checkCode = "x"; break;
        case 3:
            checkCode = "9"; break;
        case 4:
            checkCode = "8"; break;
        case 5:
            checkCode = "7"; break;
        case 6:
            checkCode = "6"; break;
        case 7:
            checkCode = "5"; break;
        case 8:
            checkCode = "4"; break;
        case 9:
            checkCode = "3"; break;
        case 10:
            checkCode = "2"; break;
        default: break;
        }
        
        if (checkCode == null) {
            return false;
        }
        
        // 将得到的值与校验码比较
        if (!idcard18Code.equalsIgnoreCase(checkCode)) {
            return false;
        }
        
        return true;
    }

    /**
     * 验证15位身份编码是否合法
     */
    private static boolean isValid15(String idcard) {
        if (idcard == null) {
            return false;
        }
        if (idcard.length() != 15) {
            return false;
        }
        // The 15-character form has no check character, so only the digits and the birth date are
        // tested.
        if (!idcard.matches("^[0-9]*$")) {
            return false;
        }

        String birthday = idcard.substring(6, 12);
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        try {
            Date birthDate = sdf.parse(birthday);
            String tmpDate = sdf.format(birthDate);
            if(tmpDate.equals(birthday)) {
                return true;
            }
        } catch (ParseException e) {
            return false;
        }
        
        return false;
    }

    /**
     * 将身份证的每位和对应位的加权因子相乘之后，需要累加
     * 
     * @return 加权累加的总和，长度不符时为0
     */
    private static int weightedSum(int[] bit) {
        // Returns 0 when the lengths differ; the inner loop adds only where i == j, so the result
        // is the plain sum of bit[i] × WEIGHTS[i].
        int sum = 0;
        if (WEIGHTS.length != bit.length) {
            return 0;
        }
        for (int i = 0; i < bit.length; i++) {
            for (int j = 0; j < WEIGHTS.length; j++) {
                if (i == j) {
                    sum = sum + bit[i] * WEIGHTS[j];
                }
            }
        }
        return sum;
    }

    /**
     * 将字符数组转为整型数组
     */
    private static int[] toDigits(char[] c) throws NumberFormatException {
        // parseInt throws NumberFormatException for any non-digit character; isValid18 checks for
        // digits before calling this.
        int[] digits = new int[c.length];
        int k = 0;
        for (char temp : c) {
            digits[k++] = Integer.parseInt(String.valueOf(temp));
        }
        return digits;
    }
}
