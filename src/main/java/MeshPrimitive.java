import java.nio.FloatBuffer;
import java.util.Vector;

class MeshPrimitive
 {
  float[] color;
  int cnt,type=4,flags=0,indexOffset=0;
  int groupId;
  String key;
  int offset=0,lcnt=0;
  FloatBuffer vbuf=null,nbuf=null;
  float[] verts=null,colors=null;
  int bufsize=0;

  // static builder stuff
  static Vector list=new Vector(100,100);
  static String recordText="";
  static PrimitiveBatch last=null;

  // always 0
  static int zeroFor(int i)
   {
    return 0;
   }

  /**
   * Parses recordText from its second field without touching bounds. Runs of primitives with the same
   * groupId share one PrimitiveBatch; a new groupId trims the previous group first.
   */
  static MeshPrimitive build()
   {
    int[] ij=new int[1];
    ij[0]=1;
    MeshPrimitive p=parsePrim(ij,recordText.split(","),null,null,0);
    add(p);
    recordText="";
    return p;
   }

  // Puts p in the current group, or starts a new group when its groupId differs.
  static void add(MeshPrimitive p)
   {
    if(last==null)
     {
      last=new PrimitiveBatch(p.groupId,p.bufsize);
      list.add(last);
     }
    if(p.groupId==last.batchId)
     { last.addRec(p);
    }  
      else
      { last.trim();
      last=new PrimitiveBatch(p.groupId,p.bufsize);
      list.add(last);
      last.addRec(p);
      }  
   }
   
  
  public MeshPrimitive(int buildCnt,int buildType,int buildFlags,int buildOffset,float[] aColor,int aGroupId)
   {
    color=aColor;
    cnt=buildCnt;
    type=buildType;
    flags=buildFlags;
    indexOffset=buildOffset;
    groupId = aGroupId;
    // For example, groupId 7 gives key ",7,".
    key="," + groupId + ",";
    }
  
  // aScale[0] receives the largest extent of the bounds, aTrans the normalized center
  static void layout(Vector list,float[] mins,float[] maxs,float dxo,float dyo,float[] aTrans,float[] aScale)
   {
    int i,j,nn,y;
    PrimitiveBatch g;
    float f;
    nn=0;
    // With mins (0,0,0) and maxs (2,5,1), aScale[0] becomes 5.
    aScale[0]=maxs[0]-mins[0];
    for(i=1;i<3;i++)
     { f=maxs[i]-mins[i];
      if(f>aScale[0]) aScale[0]=f;
      }
    for(i=0;i<3;i++)
     { aTrans[i]=(float)(0.5*(mins[i]+maxs[i])); 
       aTrans[i]=PrimitiveBatch.toNormalized(aTrans[i],mins[i],maxs[i],aScale[0],0);
      }
    int k = 0;
    for(i=0;i<list.size();i++)
     { 
       g = (PrimitiveBatch)list.elementAt(i);
       // Groups and their seven slots are laid out back to back; nn is the running vertex offset.
       g.start=nn;
       g.vertexCount=0;
       boolean isFirst=true;
       for(j=0;j<7;j++)
        { if(g.slotVertexCount[j]==0) continue;
         g.slotStart[j]=nn;
         g.vertexCount+= g.slotVertexCount[j];
         nn += g.slotVertexCount[j];
         if(GlRenderer.wgtbuf)
          if(g.weights[j]==null)
           g.weights[j]=new float[g.slotVertexCount[j]*4];
         k=0;
         y=0;
         for(int m=0;m<g.slotVertexCount[j];m++)
          { 
            for(int n=0;n<3;n++)
            {
             f=g.verts[j][y+n];
             if(GlRenderer.wgtbuf)
              g.weights[j][k++]=PrimitiveBatch.mapRange(f,mins[n],maxs[n],0,1);
              f=g.toNormalized(f,mins[n],maxs[n],aScale[0],aTrans[n]);
              // Vertices are overwritten in place, so layout must run only once per data set.
              g.verts[j][y+n]=f; // replace data
              // mins and maxs end up as the per-group minimum and maximum of the normalized
              // coordinates.
              if(isFirst)
                { g.mins[n]=f;
                  g.maxs[n]=f;
                 }
              else
               { if(f<g.mins[n])     g.mins[n]=f;
                if(f>g.maxs[n]) g.maxs[n]=f;
               }
              }
            if(GlRenderer.wgtbuf)
             g.weights[j][k++]=1;
            isFirst=false;
            y+=3; 
           }
        }
      }
    }

 
  /**
   * Parses every record that follows a drawPrim or axesPrim token and returns the last one.
   */
  static MeshPrimitive parseAll(String f,Vector list,float[] mins,float[] maxs,int boundsMode)
   { 
    int i;
    MeshPrimitive p=null;
    String fs[]=f.split(",");
    int[] ij=new int[1];
    int count=fs.length;
    for(i=0;i<count;)
     { String x =fs[i++];
      x=x.trim();
      if(x.indexOf("drawPrim")==-1)
       if(x.indexOf("axesPrim")==-1)
       continue;
      ij[0]=i;
      // For a nonzero boundsMode, the first primitive (2) resets the bounds and later ones (1)
      // extend them.
      if(boundsMode!=0)
       boundsMode=(list.size()==0) ? 2 : 1;
      p=parsePrim(ij,fs,mins,maxs,boundsMode);
      i=ij[0];
      list.add(p);
     }
    return p;
   }
  
  /**
   * Record fields: groupId, cnt, type, flags, indexOffset, three floats, then cnt vertices of 3
   * floats, plus 3 colour floats each if flags != 0. With cnt=2 and flags=1 that is 8+12=20
   * fields. ij[0] is advanced past the record.
   */
  static MeshPrimitive parsePrim(int[] ij,String[] fs,float[] mins,float[] maxs,int boundsMode)
   { 
     int i,j,k,cnt,type,flags,indexOffset;
     int pass;
     float f1;
     float[] xyz=new float[3];
     MeshPrimitive p=null;
     i=ij[0];       
     pass=Integer.parseInt(fs[i++].trim()); // groupid
     cnt=Integer.parseInt(fs[i++].trim());
     type=Integer.parseInt(fs[i++].trim());
     flags=Integer.parseInt(fs[i++].trim());
     indexOffset=Integer.parseInt(fs[i++].trim());
     xyz[0] = Float.parseFloat(fs[i++].trim());
     xyz[1] = Float.parseFloat(fs[i++].trim());
     xyz[2] = Float.parseFloat(fs[i++].trim());
     p=new MeshPrimitive(cnt,type,flags,indexOffset,xyz,pass);
     k=(p.indexOffset==0) ? p.cnt : p.indexOffset ;
     k=p.cnt;
     float[] vdata=new float[k*3];
     int y=0,z=0;
     float[] cdata=null;
     if(flags!=0)
      cdata=new float[k*4];
     for(j=0;j<cnt;j++)
      { vdata[y]=Float.parseFloat(fs[i++].trim());
       vdata[y+1]=Float.parseFloat(fs[i++].trim());
       vdata[y+2]=Float.parseFloat(fs[i++].trim());
       if(flags!=0)
        { cdata[z++]=Float.parseFloat(fs[i++].trim());
         cdata[z++]=Float.parseFloat(fs[i++].trim());
         cdata[z++]=Float.parseFloat(fs[i++].trim());
         // Colours get alpha 1 and are stored in colors.
         cdata[z++]=1;
        }
       if(boundsMode!=0)
        for(int x=0;x<3;x++)
         { f1=vdata[y+x];
          // With boundsMode 2, the first vertex seeds mins and maxs; continue skips the comparison
          // for it.
          if(boundsMode==2)
           if(j==0)
            { maxs[x]=f1;
             mins[x]=f1;
              continue;
             }
            if(f1>maxs[x]) maxs[x]=f1;
            if(f1<mins[x]) mins[x]=f1;
          }
        y=y+3;
       }
      p.verts=vdata;
      p.colors=cdata;
      vdata=null;
      ij[0]=i;
     return p;
    }
    
    
   }
