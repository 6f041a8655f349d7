/*
 * Reads sys_menu into String[n][4] arrays of menu id, name, parent id and page URL, ordered by
 * menu_id, with null columns turned into empty strings. Each method picks rows with nested
 * subqueries that reach at most four levels below a root marker: '-1' for the system tree, '0' for
 * the role trees. The user and role-owned variants bind their ids through query, which copies the
 * result into a scrollable CachedRowSet before closing the statement and connection; the other
 * variants read through DBOperation. Every builder sizes its array by jumping to the last row and
 * returns null when nothing matches.
 */
package gbase.menu;

import gbase.db.DBConnection;
import gbase.db.DBOperation;
import gbase.db.ResultSet2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public class MenuTree
{
	public MenuTree()
	{
	}
	
	/**
	 * 
	*功能描述：为系统管理员返回菜单树
	 * @return
	 * @throws Exception
	 */
	public String  [][]getSysMenuTree()throws Exception
	{ 
		String  []  []  tree = null; 
		String  menuId = "";
		String  menuTitle = "";
		String  parentMenuId = "";
		String  menuUrl = "";
		int  i = 0;
		
		DBOperation dbo=new DBOperation();  
		// Selects roots with parent '-1' plus their children, grandchildren and
		// great-grandchildren; deeper rows are not reached.
		String sqlStr="select * from sys_menu where parent_menu_id='-1' "; 
		sqlStr+=" or (parent_menu_id in (select menu_id from sys_menu where parent_menu_id='-1')) "; 
		sqlStr+=" or (parent_menu_id in (select menu_id from sys_menu where parent_menu_id in (select menu_id from sys_menu where parent_menu_id='-1'))) ";
		sqlStr+=" or (parent_menu_id in (select menu_id from sys_menu where parent_menu_id in (select menu_id from sys_menu where parent_menu_id in (select menu_id from sys_menu where parent_menu_id='-1')))) order by menu_id asc "; 
		
		ResultSet2 rs=dbo.getResultSet(sqlStr);
		
		// The first next() both detects an empty result, which leaves tree null, and positions the
		// cursor; getRow() on the last row gives the count, e.g. 12 rows give a 12x4 array, and
		// beforeFirst rewinds for the fill loop.
		if(rs.next())
		{
			rs.last();
			tree = new   String   [rs.getRow()]  [4];
			rs.beforeFirst();
		} 
			
		while(rs.next())
  		{
  			menuId = rs.getString("menu_id");
  			// Null columns become empty strings, so a filled row never holds null cells.
  			menuId = menuId==null?"":menuId;
  			menuTitle = rs.getString("name");
  			menuTitle = menuTitle==null?"":menuTitle;
  			parentMenuId = rs.getString("parent_menu_id");
  			parentMenuId = parentMenuId==null?"":parentMenuId;
  			menuUrl=rs.getString("page_url");
  			menuUrl = menuUrl==null?"":menuUrl;
			tree[i][0] = menuId;
			tree[i][1] = menuTitle;
			tree[i][2] = parentMenuId;
			tree[i][3] = menuUrl;
			i++;
  		}
		return tree;
	} 
	
	/** 
	*功能描述：返回用户菜单树
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public String  [][]getUserMenuTree(String userId) throws Exception
	{
		 // The literal id "admin" gets the full system tree; a null userId throws
		 // NullPointerException here.
		 if(userId.equals("admin"))return getSysMenuTree();
		
		String  []  []  tree = null; 
		String  menuId = "";
		String  menuTitle = "";
		String  parentMenuId = "";
		String  menuUrl = "";
		int  i = 0;
		
		String sqlStr="";
		// The result joins three sets: every '-1' root, the parents of role-granted items in the
		// '0' subtree so their headings appear, and the role-granted items themselves, both
		// limited to four levels under '0'.
		sqlStr+="select * from sys_menu where parent_menu_id ='-1' or  menu_id in ";
		sqlStr+="(select parent_menu_id from sys_menu where menu_id in (select menu_id from sys_menu where parent_menu_id='0' "; 
		sqlStr+=" or (parent_menu_id in (select menu_id from sys_menu where parent_menu_id='0')) "; 
		sqlStr+=" or (parent_menu_id in (select menu_id from sys_menu where parent_menu_id in (select menu_id from sys_menu where parent_menu_id='0'))) ";
		sqlStr+=" or (parent_menu_id in (select menu_id from sys_menu where parent_menu_id in (select menu_id from sys_menu where parent_menu_id in (select menu_id from sys_menu where parent_menu_id='0')))))"; 
		sqlStr+=" and menu_id in (select menu_id from sys_role_menu a,sys_user_role b";
		sqlStr+= " where a.role_id=b.role_id and b.user_id=?)) ";
		
		sqlStr+=" or menu_id in (select menu_id from sys_menu where parent_menu_id='0' ";
		sqlStr+=" or (parent_menu_id in (select menu_id from sys_menu where parent_menu_id='0')) "; 
		sqlStr+=" or (parent_menu_id in (select menu_id from sys_menu where parent_menu_id in (select menu_id from sys_menu where parent_menu_id='0'))) ";
		sqlStr+=" or (parent_menu_id in (select menu_id from sys_menu where parent_menu_id in (select menu_id from sys_menu where parent_menu_id in (select menu_id from sys_menu where parent_menu_id='0')))))";
		sqlStr+=" and menu_id in (select menu_id from sys_role_menu  a,sys_user_role b";
		sqlStr+=" where a.role_id=b.role_id and b.user_id=?) "; 
		sqlStr+=" order by menu_id asc"; 
		
		// userId fills both placeholders, one for each role check through sys_role_menu and
		// sys_user_role.
		ResultSet rs=query(sqlStr,userId,userId);
		
		if(rs.next())
		{
			rs.last();
			tree = new   String   [rs.getRow()]  [4];
			rs.beforeFirst();
		} 
			
		while(rs.next())
  		{
  			menuId= rs.getString("menu_id");
  			menuId = menuId==null?"":menuId;
  			menuTitle = rs.getString("name");
  			menuTitle = menuTitle==null?"":menuTitle;
  			parentMenuId = rs.getString("parent_menu_id");
  			parentMenuId = parentMenuId==null?"":parentMenuId;
			menuUrl = rs.getString("page_url");
  			menuUrl = menuUrl==null?"":menuUrl;
  			tree[i][0] = menuId;
			tree[i][1] = menuTitle;
			tree[i][2] = parentMenuId;
			tree[i][3] = menuUrl;
			i++;
  		}
 		
		return tree;
	}
	/**
	 * 
	*功能描述：为角色分配菜单时使用，返回全部菜单
	 * @param roleId
	 * @return
	 * @throws Exception
	 */ 
	public  String [][]  getRoleMenuTree(String roleId)throws Exception
	{   
		// roleId is not used; the full '0' subtree comes back whatever role is passed.
		return getRoleAllMenuTree();
	}
	
	/**
	*功能描述：管理员只能给某一角色分配自己拥有的菜单
	 * @param roleId
	 * @return
	 * @throws Exception
	 */
	public  String [][]  getRoleHaveMenuTree(String roleId)throws Exception
	{
		
		String  []  []  tree = null; 
		String  menuId = "";
		String  menuTitle = "";
		String  parentMenuId = "";
		String  menuUrl = "";
		int  i = 0;
		
		String sqlStr="";
		sqlStr+="select * from sys_menu where menu_id in ";
		sqlStr+=" (select menu_id from sys_menu where parent_menu_id='0' "; 
		sqlStr+=" or (parent_menu_id in (select menu_id from sys_menu where parent_menu_id='0')) "; 
		sqlStr+=" or (parent_menu_id in (select menu_id from sys_menu where parent_menu_id in (select menu_id from sys_menu where parent_menu_id='0'))) ";
		sqlStr+=" or (parent_menu_id in (select menu_id from sys_menu where parent_menu_id in (select menu_id from sys_menu where parent_menu_id in (select menu_id from sys_menu where parent_menu_id='0')))))"; 
		// Keeps only items of the '0' subtree that sys_role_menu assigns to the given role.
		sqlStr+=" and menu_id in (select menu_id from sys_role_menu where role_id=?) ";
		sqlStr+=" order by menu_id asc"; 
		
		ResultSet rs=query(sqlStr,String.valueOf(roleId));
		
		if(rs.next())
		{
			rs.last();
			tree = new   String   [rs.getRow()]  [4];
			rs.beforeFirst();
		}
		else
		{
			// With no rows the cursor is rewound; the loop below then exits at once and null is
			// returned.
			rs.beforeFirst();
		}
			
		while(rs.next())
  		{
  			menuId= rs.getString("menu_id");
  			menuId = menuId==null?"":menuId;
  			menuTitle = rs.getString("name");
  			menuTitle = menuTitle==null?"":menuTitle;
  			parentMenuId = rs.getString("parent_menu_id");
  			parentMenuId = parentMenuId==null?"":parentMenuId;
  			menuUrl = rs.getString("page_url");
  			menuUrl = menuUrl==null?"":menuUrl;
  			tree[i][0] = menuId;
			tree[i][1] = menuTitle;
			tree[i][2] = parentMenuId;
			tree[i][3] = menuUrl;
			i++;
  		}
 		
		return tree;
	}
	
	/**
	 * 
	*功能描述：为角色分配菜单时使用
	 * @return
	 * @throws Exception
	 */
	public  String [][]  getRoleAllMenuTree()throws Exception
	{   
		String  []  []  tree = null; 
		String  menuId = "";
		String  menuTitle = "";
		String  parentMenuId = "";
		String  menuUrl = "";
		int  i = 0;
 
		DBOperation dbo=new DBOperation();  
		// Starts from '0' rather than '-1', so the '-1' roots seen by getSysMenuTree are left out.
		String sqlStr="select * from sys_menu where parent_menu_id='0' "; 
		sqlStr+=" or (parent_menu_id in (select menu_id from sys_menu where parent_menu_id='0')) "; 
		sqlStr+=" or (parent_menu_id in (select menu_id from sys_menu where parent_menu_id in (select menu_id from sys_menu where parent_menu_id='0'))) "; 
		sqlStr+=" or (parent_menu_id in (select menu_id from sys_menu where parent_menu_id in (select menu_id from sys_menu where parent_menu_id in (select menu_id from sys_menu where parent_menu_id='0')))) order by menu_id asc"; 
		
		ResultSet2 rs=dbo.getResultSet(sqlStr);
		
		if(rs.next())
		{
			rs.last();
			tree = new   String   [rs.getRow()]  [4];
			rs.beforeFirst();
		} 
			
		while(rs.next())
  		{
  			menuId = rs.getString("menu_id");
  			menuId = menuId==null?"":menuId;
  			menuTitle = rs.getString("name");
  			menuTitle = menuTitle==null?"":menuTitle;
  			parentMenuId = rs.getString("parent_menu_id");
  			parentMenuId = parentMenuId==null?"":parentMenuId;
				menuUrl=rs.getString("page_url");
  			menuUrl = menuUrl==null?"":menuUrl;
				tree[i][0] = menuId;
				tree[i][1] = menuTitle;
				tree[i][2] = parentMenuId;
				tree[i][3] = menuUrl;
				
				i++;
  		}
		
		return tree;
	}
	
	/**
	 * Binds params to placeholders 1..n in the order given, all as strings.
	 */
	private ResultSet query(String sql,String... params) throws Exception
	{
		Connection con=new DBConnection().getConnection();
		try
		{
			PreparedStatement ps=con.prepareStatement(sql);
			try
			{
				for(int k=0;k<params.length;k++)
				{
					ps.setString(k+1,params[k]);
				}
				ResultSet rs=ps.executeQuery();
				// Rows are copied into a CachedRowSet, which stays readable after the finally
				// blocks close the statement and connection and is scrollable by default, so
				// callers can use last and beforeFirst.
				CachedRowSet crs=RowSetProvider.newFactory().createCachedRowSet();
				crs.populate(rs);
				return crs;
			}
			finally
			{
				ps.close();
			}
		}
		finally
		{
			con.close();
		}
	}
	
  public static void main(String[] args) {
  	
  	String a="dddddggggdddd";
  	// Searching from index 5 skips the first five "d"s and the four "g"s, so k is 9.
  	int k=a.indexOf("d",5);
  	
  }
}
