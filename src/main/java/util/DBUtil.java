package util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Closes the JDBC resources that a query opened. Callers pass null for those they did not use.
 */
public class DBUtil {
	static Logger logger = LoggerFactory.getLogger(DBUtil.class);

	public static void closeAllDbResources(Connection con, PreparedStatement ps, ResultSet rs, Statement stmt) {
		close(rs);
		close(ps);
		close(stmt);
		close(con);
	}

	private static void close(AutoCloseable resource) {
		if (resource != null) {
			try {
				resource.close();
			} catch (Exception ex) {
				logger.error("Exception at closing db resource:", ex);
			}
		}
	}
}
