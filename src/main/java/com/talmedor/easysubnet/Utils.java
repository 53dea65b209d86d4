/*
 * Formats numbers in the base chosen by MainActivity.RepresentationMode: addresses octet by octet
 * joined with dots, and single values such as the host count. Binary is zero-padded to 8 digits,
 * octal to 4 and upper-case hex to 2; decimal is not padded.
 */
package com.talmedor.easysubnet;

import android.text.TextUtils;

class Utils {

    /**
     * Prepends zeros up to width n and leaves longer text unchanged, e.g. 101 with n 8 gives
     * 00000101.
     */
    private static String padLeft(String s, int n) {

        if(s.length() != n){
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < n - s.length(); i++)
                builder.append("0");
            builder.append(s);
            s = builder.toString();
        }

        return  s;
    }

    /**
     * Example in hex: 192 gives C0, and 10 gives 0A.
     */
    static String toFormattedIpAddress(int[]ip, MainActivity.RepresentationMode mode){

        String[] address = new String[4];

        for(int i = 0; i < ip.length; ++i){

            switch (mode){

                case BINARY:
                    address[i] = padLeft(Integer.toBinaryString(ip[i]), 8);
                    break;
                case OCTAL:
                    address[i] = padLeft(Integer.toOctalString(ip[i]), 4);
                    break;
                case DECIMAL:
                    address[i] = Integer.toString(ip[i]);
                    break;
                case HEXADECIMAL:
                    address[i] = padLeft(Integer.toHexString(ip[i]).toUpperCase(), 2);
                    break;

            }
        }

        return TextUtils.join(".", address);
    }

    /**
     * A value wider than one octet keeps all its digits, e.g. 65534 in hex is FFFE.
     */
    static String convertToSystem(int number, MainActivity.RepresentationMode mode) {

        String result = null;

        switch (mode) {
            case BINARY:
                result = padLeft(Integer.toBinaryString(number), 8);
                break;
            case OCTAL:
                result = padLeft(Integer.toOctalString(number), 4);
                break;
            case DECIMAL:
                result = Integer.toString(number);
                break;
            case HEXADECIMAL:
                result = padLeft(Integer.toHexString(number).toUpperCase(), 2);
                break;
        }

        return result;
    }

}
