package gbase.util;

/**
 * 字符串处理工具类
 *
 *
 */
public class StringUtils {
    /**
     * 截取出定长的字符串, 超出部分以"..."结尾
     *
     */
    public static String getStringLength(String s, int maxLength) {

        // Counts display width: CJK ideographs and the listed full-width punctuation count 2,
        // everything else counts 1. A null s throws.
        String returnString = "";

        // The width budget is 2*maxLength-1. Example with maxLength 3: the budget is 5, so
        // "abcdef" (width 6) becomes "ab..." because "..." takes the place of the last three
        // characters.
        int length = maxLength*2 -1;
        if (s.length()*2 <= length) {
            return s;
        }

        int characterLength = 0;
        //处理上一个字符数
        int lastCharacter = 0;

        char[] stringCharArray = s.toCharArray();

        for (int i = 0; i < stringCharArray.length; i++) {
            if (characterLength >= length) {
                break;
            }
            if ((stringCharArray[i] >= '一') && (stringCharArray[i] <= '龥') ||
                    (stringCharArray[i] == '，') || (stringCharArray[i] == '．') || (stringCharArray[i] == '。') ||(stringCharArray[i] == '？') || (stringCharArray[i] == '！')) {
                returnString += stringCharArray[i];
                characterLength += 2;
                lastCharacter = 2;
            } else {
                returnString += stringCharArray[i];
                characterLength += 1;
                lastCharacter = 1;
            }

            // A double-width final character is dropped along with the character before it, or
            // with the two before it when the budget is overshot, to make room for "...". When
            // fewer characters have been kept, only "..." remains.
            if (characterLength == length && lastCharacter == 2) {
                return returnString.substring(0, returnString.length() - 2) + "...";
            }
            if (characterLength > length && lastCharacter == 2) {
                return returnString.substring(0, Math.max(0, returnString.length() - 3)) + "...";
            }
            if (characterLength >= length && lastCharacter == 1) {
                return returnString.substring(0, Math.max(0, returnString.length() - 3)) + "...";
            }

        }

        return returnString;

    }
    
    /**
     * 获得字符串长度
     *
     */
    public static int getLength(String s) {

        // Sums display width with the same rules as getStringLength. For example, "a中" gives 3.
        int characterLength = 0;

        char[] stringCharArray = s.toCharArray();

        for (int i = 0; i < stringCharArray.length; i++) {
            if ((stringCharArray[i] >= '一') && (stringCharArray[i] <= '龥') ||
                    (stringCharArray[i] == '，') || (stringCharArray[i] == '．') || (stringCharArray[i] == '。') ||(stringCharArray[i] == '？') || (stringCharArray[i] == '！')) {
                characterLength += 2;
            } else {
                characterLength += 1;
            }
        }
        return characterLength;

    }  
    
    /**
     * Drops everything between '<' and '>'. After a tag, one space is put before the next text
     * only if text has already been kept. " ..." is always added at the end, and text of 250 or
     * more characters is first cut by chopAtWord.
     */
    public   static   String ConvertHTMLString(String  strHTML)   {
		  char[]   tmp  =  strHTML.toCharArray(); 
		  boolean   mark  =  false; 
		  boolean   needSpace  =  false; 
		  int   u  =  0; 
		  String strResult   =   ""; 
		  while(u <strHTML.length()){ 

		  if(tmp[u]  ==  '<'){ 
		  mark  =  true; 
		  u++; 
		  continue; 
		  } 

		  if(tmp[u]  ==  '>'){ 
		  mark  =  false; 
		  needSpace  =  true; 
		  u++; 
		  continue; 
		  } 

		  if(!mark){ 
		    if(needSpace){ 
		      if(!strResult.equals("")) 
		    	  strResult   +=   " ";                
			      needSpace  =  false; 
		    } 
		    strResult   +=   tmp[u]; 
		  } 

		  u++; 
		  } 
		  String rr="";
		  if(strResult.length()>=250){rr=chopAtWord(strResult,250)+" ...";}else{rr=strResult.substring(0,strResult.length())+" ...";}
		  return rr; 
		 }
    


	  public static final  String chopAtWord(String string,int maxLength){
		        if(string == null)
		            return string; //Not much we can do here!
		        char[] charArray = string.toCharArray();
		        int lengthOfString = string.length();
		        //First check if we've got to cut anything off at all!
		       
		        if(maxLength < lengthOfString)
		            lengthOfString = maxLength;

		        //Now check if there are any naturally occurring terminators
		        for(int i = 0; i < lengthOfString - 1; i++){
		            //Check for a carriage-return/newline combo
		            if(charArray[i] == '\r' && charArray[i+1] == '\n'){
		                // The cut keeps the '\r' and drops only the '\n' and everything after it.
		                return string.substring(0,i + 1);
		            }

		            //If we see a single '\n', we should cut too
		            if(charArray[i] == '\n'){
		                return string.substring(0,i);
		            }               
		        }

		        //If we're here, we haven't chopped anything off yet.  If the 
		        //last char is a '\n', we should chop it off.
		         if(charArray[lengthOfString - 1] == '\n'){
		             return string.substring(0,lengthOfString - 1);
		         }

		        //If the string is less than the max length, it doesn't need
		        //to be chopped, we can just return it right away.
		        if(string.length() < maxLength){
		        	return string;
		        }

		        //Now we need to find a 'natural' break like a space.
		        //We go backwards from the end of the string - too many issues 
		        //at the front.
		       
		        for(int i = maxLength - 1; i > 0; i--){
		            
		            //if you want more natural cuts you can add more to this...
		            if(charArray[i] == ' '){
		                return string.substring(0,i).trim();
		            }
		        }
		        //No space found, cut at maxLength

		        return string.substring(0,maxLength);
		         
		    }
    
    /**
     * 把字符串中所有的oldString换成newString，line为null时返回null
     */
    public static String replace(String line, String oldString, String newString) {
        if (line == null) {
            return null;
        }
        return line.replace(oldString, newString);
    }
}
