/*
 * Static string helpers with no shared state: wildcard matching, a reversible reverse-and-shift
 * transform, tab-based and quote-aware splitting, case-insensitive search and replace, decoding of
 * a fixed set of percent codes, and appending a line to a file. replaceAll and urlDecode are built
 * on the search-and-replace helpers.
 */
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

class StringUtils{
    public static boolean matchesWildcard (String s, String wildcard)
    {
        return matchesWildcardAt(s,wildcard,0,0);
    }
   /**
    * Recursive matcher: '*' matches any run of characters, including none, and '?' exactly one.
    * For "abc" against "a*c", after 'a' the star tries the rest from "bc", which fails on 'b', and
    * then from "c", which matches.
    */
   public static boolean matchesWildcardAt(String s, String w,int is,int iw)
   {
        int n = s.length();
        int nw = w.length();
        int i=is;
        int iw1;
        char cw;
        while(true)
        {
            if(i==n)
            {
                // Stars left in the pattern match the empty rest of s.
                while(iw<nw && w.charAt(iw)=='*') iw++;
                if(iw==nw) return true;
                return false;
            }
          if(iw==nw) return false;
          char c = s.charAt(i);
          cw = w.charAt(iw);
          if(cw=='*')
          {
            iw1=iw+1;
            // A trailing star matches whatever is left of s.
            if(iw1==nw) return true;
            for(int i2=i;i2<=n;i2++)
            {
                if(matchesWildcardAt(s,w,i2,iw1)) return true;
            }
            return false;
          }
          else
          {
            if(c==cw||cw=='?') {i++;iw++;}
            else return false;
          }
        }
    } // matchesWildcardAt

    /**
     * Reverses s and shifts the character at output position i by i - rs; reverseUnshift undoes
     * it, e.g. ("ab",1) gives "aa" and reverseUnshift("aa",1) gives "ab" back.
     */
    public static String reverseShift(String s,int rs) {
     String r="";
     int n = s.length();
     int i,i1;
     char c;
     for(i=0;i<n;i++) {
      i1=n-1-i;
      c=(char)(s.charAt(i1)+i-rs);
      r=r+c;
     }
     return r;
    }

    public static String reverseUnshift(String s,int rs) {
     String r="";
     int n = s.length();
     int i,i1;
     char c;
     for(i=0;i<n;i++) {
      i1=n-1-i;
      c=(char)(s.charAt(i1)-(n-1-i)+rs);
      r=r+c;
     }
     return r;
    }

    /**
     * Returns exactly n entries: entries past the last tab stay null and text after the n-th field
     * is dropped, e.g. "a\tb" with n=3 gives "a", "b", null.
     */
    public static String[] splitTabs(String s,int n) {
     String fields[]=new String[n];
     fields[0] = s;
     int i,start,tab=0;
     start=0;
     for(i=0;i<n;i++) {
      tab=s.indexOf('\t',start);
      if(tab==-1) {fields[i]=s.substring(start); break;}
      fields[i]=s.substring(start,tab);start=tab+1;
     }
     return fields;
    }

    public static int indexOfIgnoreCase(String s,String b,int i)  {
     int n = b.length();
     while(true) {
      // Gives -1 once fewer than b.length() characters remain from i.
      if(!(s.length()> i+n-1)) return -1;
      if(s.regionMatches(true,i,b,0,n))
       {return i;}
      else {i++; continue;}
     }
    }

    static String replaceAll(String s,String target,String replacement){
     return replaceAllMaybeIgnoreCase(s,target,replacement,false);
    }

    static int indexOfMaybeIgnoreCase(String s,String b,int i,boolean ignoreCase) {
     if(!ignoreCase) return s.indexOf(b,i);
     return indexOfIgnoreCase(s,b,i);
    }

    static String replaceAllMaybeIgnoreCase(String s,String target,String replacement,
                                            boolean ignoreCase){
      int i =0; int found,n; String left,right,result=s;
      n = target.length();
      // Replacing "a" with "aa" in "aa" gives "aaaa", since each search resumes past the inserted
      // copy.
      while(true){
       found=indexOfMaybeIgnoreCase(result,target,i,ignoreCase);
       if(found==-1) return result;
       // the next search starts after the inserted text, so it is not replaced again
       i=found+replacement.length();
       left = result.substring(0,found);
       right = result.substring(found+n);
       result = left+replacement+right;
      }
    } // replaceAllMaybeIgnoreCase

    /**
     * Only these exact upper-case codes are decoded; "%3a", for one, stays as it is.
     */
    static String urlDecode(String s) {
     String decoded;
     decoded = replaceAll(s,"%21","!");
     decoded = replaceAll(decoded,"%20"," ");
     decoded = replaceAll(decoded,"%40","@");
     decoded = replaceAll(decoded,"%3A",":");
     decoded = replaceAll(decoded,"%5C","\\");
     decoded = replaceAll(decoded,"%26","&");
     decoded = replaceAll(decoded,"%23","#");
     decoded = replaceAll(decoded,"%2F","/");
     // "%25" is decoded after the other codes, so "%2521" becomes "%21" rather than "!".
     decoded = replaceAll(decoded,"%25","%");
     decoded = replaceAll(decoded,"+"," ");
     return decoded;
    }

        /**
         * Opens the file in append mode, writes the line and a line separator, then closes it; an
         * IOException makes it return quietly.
         */
        static void  appendLine(String fileName, String line) 
        {
                Writer w=null; PrintWriter pw=null;
            try{
                    w = new BufferedWriter(new FileWriter(fileName, true));
                    if(w!=null){pw=new PrintWriter(w,false); pw.println(line);}
                        if(pw!=null){pw.close(); pw=null;}
                        if(w!=null) w.close(); w=null;
            }
            catch (IOException e) {
                 return ;
            }
        }

    /**
     * Splits on sep outside double quotes, which stay in the fields; empty fields are skipped,
     * e.g. "a,,b" gives "a" and "b". At most nMax fields are kept, and once nMax is reached the
     * full array is returned, otherwise a copy trimmed to the count.
     */
    public static String[] splitQuoted(char sep,String s,int nMax){
        String fields[] = new String[nMax];
        int i,i1,i2,n=s.length(),count;
        char c;boolean inQuotes=false,hasText=false;
        i1=-1;i2=-1;count=0;
        for(i=0;i<s.length();i++){ c=s.charAt(i);
          if(c=='"'&&sep!='"') {hasText =true; if(inQuotes) inQuotes=false; else inQuotes=true;}
          else if(!inQuotes){ if(c==sep) {i2=i1;i1=i; if(hasText){
            if(count>=nMax) break; fields[count++]=s.substring(i2+1,i1);hasText=false;} }
            else hasText=true;
          }
        }
        if(hasText){if(count<nMax) fields[count++]=s.substring(i1+1);}
        if(count>=nMax) return fields;
        String trimmed[]=new String[count];
        for(i=0;i<count;i++)trimmed[i]=fields[i];
        return trimmed;
    }

    static int indexOfAnyChar(String s,String chars) {return indexOfAnyCharFrom(s,chars,0);}

    /**
     * Returns the first position from i whose character occurs in chars, or -1 when there is none.
     */
    static int indexOfAnyCharFrom(String s,String chars, int i) {
     char c; int j;
     for(int pos=i;pos<s.length();pos++) {
      c=s.charAt(pos);
      for(j=0;j<chars.length();j++)
       if(c==chars.charAt(j)) return pos;
     }
     return -1;
    }

}
