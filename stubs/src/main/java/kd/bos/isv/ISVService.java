/*
 * Stand-in for the host platform's class of this name: the developer (ISV) this environment
 * belongs to, read from the system property kd.isv.id, by default "isv".
 */
package kd.bos.isv;

public class ISVService {
    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("kd.isv.id", "isv"));
    }

    public static class ISVInfo {
        private final String id;

        ISVInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
