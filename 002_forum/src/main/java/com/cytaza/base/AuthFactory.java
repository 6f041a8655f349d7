package com.cytaza.base;

import com.cytaza.base.database.ConnectionManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用户认证：核对jiveUser表中保存的密码散列（SHA-256，十六进制），并生成自动登录cookie的值
 */
public class AuthFactory {

    private static final String AUTHORIZE =
        "SELECT userID, passwordHash FROM jiveUser WHERE username=?";

    /**
     * 用户名和密码正确时返回该用户的凭证，否则抛出UnauthorizedException
     */
    public static AuthToken getAuthToken(String username, String password) throws UnauthorizedException {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = ConnectionManager.getConnection();
            pstmt = con.prepareStatement(AUTHORIZE);
            pstmt.setString(1, username);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next() && hash(password).equals(rs.getString(2))) {
                return new AuthToken(rs.getLong(1));
            }
        }
        catch (Exception e) {
            Log.error(e);
        }
        finally {
            try { pstmt.close(); } catch (Exception e) { Log.error(e); }
            try { con.close(); } catch (Exception e) { Log.error(e); }
        }
        throw new UnauthorizedException("用户名或密码不正确: " + username);
    }

    /**
     * 匿名用户的凭证
     */
    public static AuthToken getAnonymousAuthToken() {
        return new AuthToken(-1);
    }

    /**
     * 自动登录cookie的值：用户名和密码以设置auth.cookieKey导出的密钥加密（AES-GCM，随机IV在前），十六进制表示
     */
    public static String encryptAuthInfo(String username, String password) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(
                    JiveGlobals.getJiveProperty("auth.cookieKey").getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new GCMParameterSpec(128, iv));
            byte[] data = cipher.doFinal((username + "\u0002" + password).getBytes(StandardCharsets.UTF_8));
            return toHex(iv) + toHex(data);
        }
        catch (Exception e) {
            Log.error(e);
            return null;
        }
    }

    private static String hash(String password) throws Exception {
        return toHex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
    }

    private static String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    }
}
