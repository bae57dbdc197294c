/*
 * Keeps one shared cache of provider balances keyed by provider ID. reloadBalanceFirstTime fills
 * it from the smsProviderBalance table and getBalanceUsingProviderID reads it. Both lock the
 * single instance, so a lookup waits while a reload runs. Existing DTO objects are updated in
 * place, so references callers already hold see the new amounts.
 */
package provider;

import com.reve.db.manager.DatabaseManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.DBUtil;

public class ProviderBalanceRepository {
	
	static Logger logger = LoggerFactory.getLogger(ProviderBalanceRepository.class);
	static volatile ProviderBalanceRepository instance = null;	
	String tableName = "smsProviderBalance";
	Map<Long,ProviderBalanceDTO> providerBalanceDTOMap = null;
	private ProviderBalanceRepository(){
		providerBalanceDTOMap = new HashMap<Long,ProviderBalanceDTO>();
	}
	
	/**
	 * Lazy singleton: the unlocked null check skips the lock once the instance exists, and the
	 * volatile field lets other threads see it fully built.
	 */
	public static ProviderBalanceRepository getInstance() {
		if( instance == null) {
			createProviderBalanceRepository();
		}
		return instance;
	}		
	
	synchronized private static void createProviderBalanceRepository()
	{	
		if( instance == null) {
			instance = new ProviderBalanceRepository();				
		}			
	}
	
	
	public synchronized void reloadBalanceFirstTime(long accountID) {		
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Statement stmt = null;
		
		try{
			con = DatabaseManager.getInstance().getConnection();	
			stmt = con.createStatement();
			String sql = "select spbProviderID, spbProviderBalance, spbCreditLimit from "+tableName;
			// An ID of -1 loads every row with a positive ID; any other value selects only that
			// row.
			if(accountID == -1) {
				sql += " where spbProviderID>0";
			}else {
				sql += " where spbProviderID="+accountID;
			}
			rs = stmt.executeQuery(sql);
			while(rs.next()){
				int col = 1;
				long providerID = rs.getLong(col++);
				// A negative ID marks a deleted provider, and its entry is dropped under the
				// matching positive key, so reloading with -7 removes the cached entry for 7.
				boolean isDeleted = providerID < 0;
				ProviderBalanceDTO dto = providerBalanceDTOMap.get(providerID);
				
				if(dto == null) {
					if( isDeleted ) {
						providerBalanceDTOMap.remove(-providerID);
						continue;
					}
					dto = new ProviderBalanceDTO();
					providerBalanceDTOMap.put(providerID, dto);
				}else if(isDeleted) {
					providerBalanceDTOMap.remove(dto.getProviderID());
					continue;
				}
				
				dto.setProviderID(providerID);
				dto.providerBalance = rs.getDouble(col++);
				dto.creditLimit = rs.getDouble(col++);
			}			

		} catch(Exception ee){
			logger.error("Exception at loading SMS provider Repository:",ee);
		}finally{
			DBUtil.closeAllDbResources(con, ps, rs, stmt);
		}
	}
	
	public synchronized ProviderBalanceDTO getBalanceUsingProviderID(long providerID) {
		return providerBalanceDTOMap.get(providerID);
	}
	
}
