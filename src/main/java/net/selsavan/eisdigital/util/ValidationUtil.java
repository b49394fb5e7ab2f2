package net.selsavan.eisdigital.util;

import java.util.regex.Pattern;

/**
 * Input checks for the forms: special symbols, password strength, e-mail and mobile number.
 */
public class ValidationUtil {

    /**
     * Symbols refused in typed text. '@', '.', '_', ',', '?' and spaces are allowed, so e-mail
     * addresses, login ids and plain sentences pass, while "98765-4321" or "a<b" do not.
     */
    private static final Pattern SPECIAL_SYMBOL = Pattern.compile("[~`!#$%^&*()+={}\\[\\]|\\\\:;\"'<>/-]");

    /**
     * At least 8 characters with at least one letter, one digit and one character that is
     * neither, e.g. "student@123".
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*[0-9])(?=.*[^A-Za-z0-9]).{8,}$");

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * Ten digits, e.g. "9876543210".
     */
    private static final Pattern MOBILE = Pattern.compile("^[0-9]{10}$");

    /**
     * A null text holds no symbol.
     */
    public static boolean isSpecialSymbolIn(String text) {
        return text != null && SPECIAL_SYMBOL.matcher(text).find();
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean email(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean mobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }
}
