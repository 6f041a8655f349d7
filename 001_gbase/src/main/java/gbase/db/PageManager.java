/*
 * Pages through the results of a SELECT. gePageData reads pageAction, pageSize and curPage from
 * the HTTP request into the fields. getPageData then counts the rows with a derived count(*)
 * query, and setPage turns the action and requested page into curPage. Next it computes the page's
 * first row and row count and runs the query with a limit clause. The cursor is left just before
 * the page's first row, so callers call next() up to getPageEndRow() times. setCurPage,
 * setPageSize and setPageAction must run before getPageData; getNewPageData does the same work
 * from explicit arguments.
 */
package gbase.db;

import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PageManager {

    // 当前页索引
    private int curPage = 1;
    // 要求页索引(用于保存请求的页索引)
    private int requestedPage = 1;

    // 当前页要显示的记录数
    private int pageSize = 10;
    /**
     * Overwritten by getPageData with the count query's result.
     */
    private int rowCount = 10;
    private int pageCount = 10;

    // 页动作变量（FIRST:首页，PRE:前一页，NEXT：后一页，END:尾页）
    private String pageAction = "FIRST";

    // 当前页实际显示的记录数
    private int pageRows;

    //DBOperation
    DBOperation dbOperation=new DBOperation();

    //构造函数
    public PageManager() {
    }

    /**
     * 页面访问时根据request设置页面及相关的动作
     *
     * @param request
     * @param sql
     * @return
     * @throws Exception
     */
    public ResultSet gePageData(HttpServletRequest request, String sql) throws
        Exception {
        // The request's page parameters win over the field defaults, and the resolved page is
        // stored back in the session.
        HttpSession session = request.getSession();
        //优先以POST传递过来的参数为准
        String pageAction = (request.getParameter("pageAction") == null)
            ? "START" : request.getParameter("pageAction");
        // Falls back to the current field value when the request has no pageSize.
        String pageSize = Integer.toString(this.pageSize); //每页显示记录数
        String curPage = "1";

        //根据初始动作构建相应的参数
        if (pageAction.equals("START")) {
            //开始,获取每页记录数,关闭其他操作,返回首页
            pageSize = (request.getParameter("pageSize") == null) ? pageSize :
                request.getParameter("pageSize"); //如果为空,取默认值
            // START is mapped to FIRST so that setPage goes to page 1.
            pageAction = "FIRST"; //重置动作,否则该动作不能传递到下一个
        }
        else if (pageAction.equals("GOTO")) {
            //跳转,获取每页记录数,及当前页码,(传入下一页)
            pageSize = (request.getParameter("pageSize") == null) ? pageSize :
                request.getParameter("pageSize"); //如果为空,取默认值
            curPage = (request.getParameter("curPage") == null) ? curPage :
                request.getParameter("curPage"); //如果为空,取默认值
            // GOTO keeps the page number from the request, and setPage uses it as given.
            pageAction = "GOTO"; //跳转动作
        }
        else {
            //设置值,获取每页记录数,及当前页码
            pageSize = (request.getParameter("pageSize") == null) ? pageSize :
                request.getParameter("pageSize"); //要求页中要显示的行数
            // PRE, NEXT, END, SELF and unknown actions use the request's page as the base; setPage
            // leaves curPage unchanged for an unknown action.
            curPage = (request.getParameter("curPage") == null) ? curPage :
                request.getParameter("curPage"); //如果为空,取默认值
        }
        //设置页大小及要求索引
        this.setCurPage(Integer.parseInt(curPage));
        // A non-numeric pageSize or curPage, such as "abc", makes parseInt throw
        // NumberFormatException before any query runs.
        this.setPageSize(Integer.parseInt(pageSize));
        this.setPageAction(pageAction);

        //调用getPageData方法获取
        ResultSet RS = null;
        // If getPageData throws, the session attribute LIST_curPage is not updated.
        try {
            RS = getPageData(sql);
        }
        catch (Exception e) {
            throw e;
        }

        // 设置session
        session.setAttribute("LIST_curPage", Integer.toString(this.curPage));

        return RS;
      }

    //指定页开始索引及每页要显示的记录数
    public PageManager(int curIndex, int pageSize, String pageAction) {
        // Sets the requested page, not curPage, which only setPage computes.
        this.requestedPage = curIndex;
        this.pageSize = pageSize;
        this.pageAction = pageAction;
    }

    //设置当前页索引
    public void setCurPage(int curIndex) {
        // Stores only the requested index; getCurPage reflects it once setPage has run.
        this.requestedPage = curIndex;
    }

    //获得当前页索引
    public int getCurPage() {
        return curPage;
    }

    //设置每页要显示的记录数
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    //获得每页要显示的记录数
    public int getPageSize() {
        return pageSize;
    }

    //获得记录总数
    public int getRowCount() {
        return rowCount;
    }

    //获得总页数
    public int getPageCount() {
        // Ceiling division: rowCount 25 with pageSize 10 gives 24/10+1 = 3; rowCount 0 gives
        // -1/10+1 = 1, because integer division truncates toward zero.
        pageCount = (rowCount - 1) / pageSize + 1;
        return pageCount;
    }

    //获得结束行号
    public int getPageEndRow() {
        // The number of rows on the current page, not a row position.
        return pageRows;
    }

    //设置动作名称
    public void setPageAction(String pageAction) {
        this.pageAction = pageAction;
    }

    //关闭连接
    public void closeConnection() {
        try {
            // Closes whatever dbOperation still holds; getResultSet has already closed its own
            // resources.
            this.dbOperation.closeConnection();
        }
        catch (Exception e) {
            System.out.println("数据库关闭异常: " + e.getMessage());
        }
    }

    /**
     * 查询分页数据
     *
     * @param sql String
     * @return ResultSet
     */
    public ResultSet getPageData(String sql) throws Exception {
        // Rows are numbered from 1.
        int intIndex = 1;
        String countSql = getCountSql(sql);
        ResultSet oResult = null;
        //mySQL分页SQL实现
        String pageSql = "";
        int count = 0;
        try {
            ResultSet countResult = dbOperation.getResultSet(countSql);
            if (countResult.next()) {
                count = countResult.getInt(1);
            }
            if (count == 0) {
                this.rowCount = 0;
            }
            int records = count;
            // rowCount is set here before setPage, which reads it to clamp NEXT and END.
            this.rowCount = records;
            //传入记录总数设置动作及当前页索引

            setPage(rowCount);

            //获得开始结束索引
            int indexStart = (curPage - 1) * pageSize + intIndex;
            // Example: curPage 3 with pageSize 10 gives indexStart 21 and indexEnd 30.
            int indexEnd = indexStart + pageSize - 1;

            // 计算需要显示的记录总数
            if (records < indexEnd) {
                // A short last page: with 25 records, pageRows = 25-21+1 = 5; otherwise a full
                // page of indexEnd-indexStart+1 = pageSize rows.
                pageRows = records - indexStart + intIndex;
            }
            else {
                // The query then gets "limit N", where N = indexStart+pageRows-1 is the page's
                // last row (25 in the example); it fetches rows 1..N, and absolute(indexStart-1)
                // puts the cursor on row 20, just before the page.
                pageRows = indexEnd - indexStart + intIndex;
            }

            //mysql分页SQL实现
            pageSql = sql + " limit "
                + Integer.toString((indexStart + pageRows - 1)) + " "; //以mysql为例

            //如果数据库支持可定位移动的ResultSet
            oResult = dbOperation.getResultSet(pageSql);
            // 定位到定义动作需要到的那一行紧挨着的上一行(使第一行前面) 定义开始
            if (indexStart == 1) {
                // 定位到第一行的前一行
                oResult.beforeFirst();
            }
            else {
                // 否则定位到定义动作到的那一行的头上(实际上是第一行)
                oResult.absolute(indexStart - 1);
            }

        }
        catch (Exception e) {
            // Printed, then rethrown to the caller.
            System.out.println(e.toString());
            e.printStackTrace();
            throw e;
        }
        return oResult;
    }

    /**
     * 构建记录总数SQL：from 到最后一个 order 之前（没有 order by 时取到末尾）；
     * 只用小写的副本查找 from 与 order，SQL 中的字符串值保持原样
     */
    private static String getCountSql(String sql) {
        // The lowercase copy is used only to find positions; the substring comes from the
        // original, so the case of string values is kept. Example: "SELECT a FROM t WHERE b='X'
        // ORDER BY a" becomes "select count(*)  FROM t WHERE b='X'". A query without " from "
        // makes substring fail.
        String lowerSql = sql.toLowerCase();
        int orderIndex = lowerSql.lastIndexOf(" order ");
        return "select count(*) "
            + sql.substring(lowerSql.indexOf(" from "), orderIndex >= 0 ? orderIndex : sql.length());
    }

    /**
     * 根据动作和记录总数返回当前页索引
     */
    public void setPage(int rowCount) {
        // compareTo(...)==0 compares exactly like equals; an unrecognized action leaves curPage
        // unchanged.
        if (pageAction.compareTo("FIRST") == 0) {
            curPage = 1;
        }
        else if (pageAction.compareTo("PRE") == 0) { //前一页
            // Clamped so PRE never goes below page 1.
            curPage = requestedPage - 1;
            if (curPage <= 0) {
                curPage = 1;
            }
        }
        else if (pageAction.compareTo("NEXT") == 0) { //下一页
            curPage = requestedPage + 1; //+1
            // Clamped to the last page: 25 rows, pageSize 10 and requested page 3 give 4, which
            // becomes 3.
            if (curPage > (rowCount - 1) / pageSize + 1) {
                curPage = (rowCount - 1) / pageSize + 1;
            }
        }
        else if (pageAction.compareTo("END") == 0) { //尾页
            curPage = (rowCount - 1) / pageSize + 1;
        }
        else if (pageAction.compareTo("SELF") == 0) { //原页
            // SELF and GOTO take the requested page as given, without clamping it to the page
            // range.
            curPage = requestedPage;
        }
        else if (pageAction.compareTo("GOTO") == 0) { //跳转
            curPage = requestedPage;
        }
    }

    /**
     * 查询想要页数的数据
     */
    public ResultSet getNewPageData(String sql, int requestedPage,
                                    int pageSize) throws Exception {
        // Takes the page and size as arguments, ignores pageAction, and updates only pageRows, not
        // curPage or rowCount.
        int intIndex = 1;
        String countSql = getCountSql(sql);
        ResultSet oResult = null;
        //mySQL分页SQL实现
        String pageSql = "";
        int count = 0;
        try {
            ResultSet countResult = dbOperation.getResultSet(countSql);
            if (countResult.next()) {
                count = countResult.getInt(1);
            }
            int records = count;

            //获得开始结束索引
            int indexStart = (requestedPage - 1) * pageSize + intIndex; //该页的开始项序号
            int indexEnd = indexStart + pageSize - 1;

            // 计算需要显示的记录总数
            if (records < indexEnd) {
                pageRows = records - indexStart + intIndex;
            }
            else {
                pageRows = indexEnd - indexStart + intIndex;
            }
            // A page past the data, e.g. 25 rows, size 10, page 4 (indexStart 31, pageRows -5),
            // returns null instead of a result set.
            if (pageRows <= 0) {
                return null;
            }
            /*
             * mysql分页SQL实现
             */
            pageSql = sql + " limit "
                + Integer.toString((indexStart + pageRows - 1)) + " "; //以mysql为例

            /*
             * 如果数据库支持可定位移动的ResultSet
             */
            oResult = dbOperation.getResultSet(pageSql);

            // 定位到定义动作需要到的那一行紧挨着的上一行(使第一行前面) 定义开始
            if (indexStart == 1) {
                // 定位到第一行的前一行
                oResult.beforeFirst();
            }
            else {
                // 否则定位到定义动作到的那一行的头上(实际上是第一行)
                oResult.absolute(indexStart - 1);
            }
        }
        catch (Exception e) {
            // Printed, then rethrown to the caller.
            System.out.println(e.toString());
            e.printStackTrace();
            throw e;
        }
        return oResult;
    }

}
