/*
 * Stand-in for a SQL Server JDBC driver, for tests and the example only (SQL Server can't be had here).
 * URLs "jdbc:standin:sqlserver:<name>" open the in-memory H2 database <name> in MSSQLServer mode, which
 * runs "set LOCK_TIMEOUT n" itself. The one customizer statement that H2 cannot parse,
 * "if @@TRANCOUNT > 0 ROLLBACK;", rolls back the connection's open transaction; all else goes to H2 unchanged.
 */

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class SqlServerStandIn implements Driver {

    public static final String URL_PREFIX = "jdbc:standin:sqlserver:";

    private static final String ROLLBACK_IF_OPEN = "if @@TRANCOUNT > 0 ROLLBACK;";

    static {
        try {
            DriverManager.registerDriver(new SqlServerStandIn());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Connection h2 = DriverManager.getConnection(
                "jdbc:h2:mem:" + url.substring(URL_PREFIX.length()) + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1", info);
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
                (proxy, method, args) -> {
                    Object result = invoke(h2, method, args);
                    return method.getName().equals("createStatement") ? statement(h2, (Statement) result) : result;
                });
    }

    private static Statement statement(Connection h2, Statement target) {
        return (Statement) Proxy.newProxyInstance(SqlServerStandIn.class.getClassLoader(), new Class<?>[] { Statement.class },
                (proxy, method, args) -> {
                    // Unlike SQL Server, where the server itself checks @@TRANCOUNT, this stub
                    // rolls back whenever auto-commit is off and returns false or 0 without
                    // sending anything to a database.
                    if (method.getName().startsWith("execute") && args != null && ROLLBACK_IF_OPEN.equals(args[0])) {
                        if (!h2.getAutoCommit()) {
                            h2.rollback();
                        }
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : (Object) 0;
                    }
                    return invoke(target, method, args);
                });
    }

    private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(URL_PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        // Returns no properties, whereas the real driver describes its connection properties.
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
