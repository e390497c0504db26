package mc.chronantivpn.hu.utils;

public class StartUtils {
    // Checks whether the class is present, without initializing it.
    public static boolean checkPlatform(final String className) {
        try {
            Class.forName(className, false, StartUtils.class.getClassLoader());
            return true;
        } catch (final ClassNotFoundException | LinkageError ex) {
            return false;
        }
    }
}
