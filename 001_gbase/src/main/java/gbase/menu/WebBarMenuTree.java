/*
 * Loads the bar_menu rows of one web account into a String[n][5] array of id, name, parent id, a
 * query-string link and menu type, ordered by order_id. mainTree opens the connection kept in a
 * field, sizes tree with a count query, lets showTree fill it over that same connection, then
 * closes it, so showTree needs mainTree's open connection. Errors are printed and swallowed, so
 * the returned array can be null or partly filled.
 */
package gbase.menu;

import gbase.db.DBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class WebBarMenuTree
{
	/**
	 * Next row of tree to fill; shared by mainTree and showTree.
	 */
	int  rowIndex=0;
	String  []  []  tree = null; 
    
    Connection connection=null;
	Statement statement=null;

	public String [][] mainTree(String webAccount)
	{
		// 每次调用都从第一行开始填树
		rowIndex=0;
    	try {
			connection=new DBConnection().getConnection();
			statement=connection.createStatement();
    		
	    	String sqlCount="select count(*) as count"+ " from bar_menu where web_account=?";
	    	PreparedStatement psCount=connection.prepareStatement(sqlCount);
	    	psCount.setString(1,String.valueOf(webAccount));

	    	ResultSet rsCount = psCount.executeQuery();
	    	int row=0;
			if(rsCount.next()){
				row=rsCount.getInt("count");
				// The count fixes the array height; showTree writes one row per selected record
				// into it.
				tree = new   String   [row]  [5]; 
			}
			try {
				rsCount.close();
				psCount.close();
			} catch (Exception ex) {
				
			}
    	} catch (Exception ex) {
    		ex.printStackTrace();
		}
    	
		showTree(webAccount); 
		
    	
    	try {
    		if (statement != null) {
    			statement.close();
    		}
    		connection.close();
    		
		} catch (Exception ex) {
			
		}

		return tree;
	} 
	
	
	public void showTree(String webAccount)
	{ 
    	try {
			
			String sqlStr="select * from bar_menu where web_account=? ";
			sqlStr+=" order by order_id asc "; 
			PreparedStatement ps = connection.prepareStatement(sqlStr);
			ps.setString(1,String.valueOf(webAccount));
			ResultSet rs = ps.executeQuery();
			
			int row=0;
			while(rs.next()){
				String menu_id=rs.getString("id");
				String parent_id=rs.getString("parent_id");
				String name=rs.getString("name");
				String menu_type=rs.getString("menu_type");
	    		String menu_level=rs.getString("menu_level");
	    		String content_type=rs.getString("content_type");
	    		String web_template_id=rs.getString("web_template_id");
	    		String web_template_id2=rs.getString("web_template_id2");
	    		
				tree[rowIndex][0]=menu_id;
    			tree[rowIndex][1]=name;
    			tree[rowIndex][2]=parent_id;
    			// Fields are joined as they are; a null column shows up as the text "null" through
    			// string concatenation.
    			tree[rowIndex][3]="?id="+menu_id+"&menu_type="+menu_type+"&parent_id="+parent_id+"&content_type="+content_type
    			+"&web_template_id="+web_template_id+"&web_template_id2="+web_template_id2
    			+"&name="+name+"&menu_level="+menu_level;
    			
    			tree[rowIndex][4]=menu_type;
	    		
	    		rowIndex+=1;
	    		
			} 
			try {
			      rs.close();
			      ps.close();
			    }
			    catch (Exception ex) {
			    }

    		
		} catch (Exception ex) {
			ex.printStackTrace();
		}

				
	}
}
