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
    * Matches s from index is against pattern w from index iw; '?' matches any one character and
    * '*' matches any run, including an empty one.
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
            // A trailing '*' matches whatever remains.
            if(iw1==nw) return true;
            // Tries every split point up to and including n, so '*' can also match an empty tail;
            // this backtracking can grow exponentially with the number of stars.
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
     * Reverses s and shifts each character by its output position minus rs; for example, "ab" with
     * rs=0 becomes 'b','b'.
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

    /**
     * Reverses s and shifts the character at output position i by rs-(n-1-i).
     */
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
     * Splits on tabs into at most n fields; fields beyond the last tab stay null, and any text
     * after the nth tab is dropped.
     */
    public static String[] splitTabs(String s,int n) {
     String na[]=new String[n];
     na[0] = s;
     int i,i1,i2=0;
     i1=0;
     for(i=0;i<n;i++) {
      i2=s.indexOf('\t',i1);
      if(i2==-1) {na[i]=s.substring(i1); break;}
      na[i]=s.substring(i1,i2);i1=i2+1;
     }
     return na;
    }

    public static int indexOfIgnoreCase(String s,String b,int i)  {
     int n = b.length();
     while(true) {
      // Returns -1 once b can no longer fit in s starting at i.
      if(!(s.length()> i+n-1)) return -1;
      if(s.regionMatches(true,i,b,0,n))
       {return i;}
      else {i++; continue;}
     }
    }

    static String replaceAll(String s,String ss,String s2){
     return replaceAllMaybeIgnoreCase(s,ss,s2,false);
    }

    static int indexOfMaybeIgnoreCase(String s,String b,int i,boolean f) {
     if(!f) return s.indexOf(b,i);
     return indexOfIgnoreCase(s,b,i);
    }

    static String replaceAllMaybeIgnoreCase(String s,String ss,String S2,
                                            boolean f){
      int i =0; int i1,n; String sl,sr,ur=s;
      n = ss.length();
      while(true){
       i1=indexOfMaybeIgnoreCase(ur,ss,i,f);
       if(i1==-1) return ur;
       // the next search starts after the inserted text, so it is not replaced again
       i=i1+S2.length();
       sl = ur.substring(0,i1);
       sr = ur.substring(i1+n);
       ur = sl+S2+sr;
      }
    } // replaceAllMaybeIgnoreCase

    static String urlDecode(String S) {
     String ss;
     ss = replaceAll(S,"%21","!");
     ss = replaceAll(ss,"%20"," ");
     ss = replaceAll(ss,"%40","@");
     ss = replaceAll(ss,"%3A",":");
     ss = replaceAll(ss,"%5C","\\");
     ss = replaceAll(ss,"%26","&");
     ss = replaceAll(ss,"%23","#");
     ss = replaceAll(ss,"%2F","/");
     // "%25" is decoded after the other codes, so "%2521" becomes "%21" rather than "!".
     ss = replaceAll(ss,"%25","%");
     // '+' is decoded last so that decoded text is not run through the percent rules again.
     ss = replaceAll(ss,"+"," ");
     return ss;
    }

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
                 // Write failures are ignored, and the line is silently lost.
                 return ;
            }
        }

    /**
     * Splits on sep while ignoring separators inside double quotes; empty fields are skipped, and
     * at most nMax fields are kept.
     */
    public static String[] splitQuoted(char sep,String s,int nMax){
        String nl[] = new String[nMax];
        int i,i1,i2,n=s.length(),i3;
        char c;boolean q=false,f=false;
        i1=-1;i2=-1;i3=0;
        for(i=0;i<s.length();i++){ c=s.charAt(i);
          // A quote counts as content, so a field made only of quotes is still kept, quotes
          // included.
          if(c=='"'&&sep!='"') {f =true; if(q) q=false; else q=true;}
          else if(!q){ if(c==sep) {i2=i1;i1=i; if(f){
            if(i3>=nMax) break; nl[i3++]=s.substring(i2+1,i1);f=false;} }
            else f=true;
          }
        }
        // Adds the text after the last separator as the final field when it is non-empty.
        if(f){if(i3<nMax) nl[i3++]=s.substring(i1+1);}
        // When the limit is reached, the full nMax array is returned without trimming.
        if(i3>=nMax) return nl;
        String nl1[]=new String[i3];
        for(i=0;i<i3;i++)nl1[i]=nl[i];
        return nl1;
    }

    static int indexOfAnyChar(String s,String c) {return indexOfAnyCharFrom(s,c,0);}

    static int indexOfAnyCharFrom(String s,String ss, int i) {
     char c; int j;
     for(int i1=i;i1<s.length();i1++) {
      c=s.charAt(i1);
      for(j=0;j<ss.length();j++)
       if(c==ss.charAt(j)) return i1;
     }
     return -1;
    }

}
