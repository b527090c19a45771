/*
 * Stand-in for the host platform's class of this name. Its loggers print to standard error, each
 * "{}" in a message taking the next argument; arguments past the placeholders are left out.
 */
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> owner) {
        return new Log() {
            @Override
            public boolean isInfoEnabled() {
                return true;
            }

            @Override
            public void info(String message, Object... args) {
                StringBuilder text = new StringBuilder();
                int from = 0;
                int index = 0;
                for (int at = message.indexOf("{}"); at >= 0 && index < args.length; at = message.indexOf("{}", from)) {
                    text.append(message, from, at).append(args[index++]);
                    from = at + 2;
                }
                print("INFO", text.append(message.substring(from)).toString());
            }

            @Override
            public void error(Throwable error) {
                error(String.valueOf(error.getMessage()), error);
            }

            @Override
            public void error(String message, Throwable error) {
                print("ERROR", message + " " + error);
            }

            private void print(String level, String text) {
                System.err.println(level + " " + owner.getSimpleName() + " - " + text);
            }
        };
    }
}
