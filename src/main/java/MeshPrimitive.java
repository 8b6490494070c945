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
    int[] cursor=new int[1];
    cursor[0]=1;
    MeshPrimitive p=parsePrim(cursor,recordText.split(","),null,null,0);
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
  
  // extent[0] receives the largest extent of the bounds, center the normalized center
  static void layout(Vector list,float[] mins,float[] maxs,float dxo,float dyo,float[] center,float[] extent)
   {
    int i,j,vertexOffset,base;
    PrimitiveBatch g;
    float f;
    vertexOffset=0;
    // With mins (0,0,0) and maxs (2,5,1), extent[0] becomes 5.
    extent[0]=maxs[0]-mins[0];
    for(i=1;i<3;i++)
     { f=maxs[i]-mins[i];
      if(f>extent[0]) extent[0]=f;
      }
    for(i=0;i<3;i++)
     { center[i]=(float)(0.5*(mins[i]+maxs[i])); 
       center[i]=PrimitiveBatch.toNormalized(center[i],mins[i],maxs[i],extent[0],0);
      }
    int k = 0;
    for(i=0;i<list.size();i++)
     { 
       g = (PrimitiveBatch)list.elementAt(i);
       // Groups and their seven slots are laid out back to back; vertexOffset runs on across them.
       g.start=vertexOffset;
       g.vertexCount=0;
       boolean isFirst=true;
       for(j=0;j<7;j++)
        { if(g.slotVertexCount[j]==0) continue;
         g.slotStart[j]=vertexOffset;
         g.vertexCount+= g.slotVertexCount[j];
         vertexOffset += g.slotVertexCount[j];
         if(GlRenderer.keepWeights)
          if(g.weights[j]==null)
           g.weights[j]=new float[g.slotVertexCount[j]*4];
         k=0;
         base=0;
         for(int m=0;m<g.slotVertexCount[j];m++)
          { 
            for(int n=0;n<3;n++)
            {
             f=g.verts[j][base+n];
             if(GlRenderer.keepWeights)
              g.weights[j][k++]=PrimitiveBatch.mapRange(f,mins[n],maxs[n],0,1);
              f=g.toNormalized(f,mins[n],maxs[n],extent[0],center[n]);
              // Vertices are overwritten in place, so layout must run only once per data set.
              g.verts[j][base+n]=f; // replace data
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
            if(GlRenderer.keepWeights)
             g.weights[j][k++]=1;
            isFirst=false;
            base+=3; 
           }
        }
      }
    }

 
  /**
   * Parses every record that follows a drawPrim or axesPrim token and returns the last one.
   */
  static MeshPrimitive parseAll(String text,Vector list,float[] mins,float[] maxs,int boundsMode)
   { 
    int i;
    MeshPrimitive p=null;
    String fs[]=text.split(",");
    int[] cursor=new int[1];
    int count=fs.length;
    for(i=0;i<count;)
     { String token =fs[i++];
      token=token.trim();
      if(token.indexOf("drawPrim")==-1)
       if(token.indexOf("axesPrim")==-1)
       continue;
      cursor[0]=i;
      // For a nonzero boundsMode, the first primitive (2) resets the bounds and later ones (1)
      // extend them.
      if(boundsMode!=0)
       boundsMode=(list.size()==0) ? 2 : 1;
      p=parsePrim(cursor,fs,mins,maxs,boundsMode);
      i=cursor[0];
      list.add(p);
     }
    return p;
   }
  
  /**
   * Record fields: groupId, cnt, type, flags, indexOffset, three floats, then cnt vertices of 3
   * floats, plus 3 colour floats each if flags != 0. With cnt=2 and flags=1 that is 8+12=20
   * fields. cursor[0] is advanced past the record.
   */
  static MeshPrimitive parsePrim(int[] cursor,String[] fs,float[] mins,float[] maxs,int boundsMode)
   { 
     int i,j,k,cnt,type,flags,indexOffset;
     int groupId;
     float value;
     float[] color=new float[3];
     MeshPrimitive p=null;
     i=cursor[0];       
     groupId=Integer.parseInt(fs[i++].trim());
     cnt=Integer.parseInt(fs[i++].trim());
     type=Integer.parseInt(fs[i++].trim());
     flags=Integer.parseInt(fs[i++].trim());
     indexOffset=Integer.parseInt(fs[i++].trim());
     color[0] = Float.parseFloat(fs[i++].trim());
     color[1] = Float.parseFloat(fs[i++].trim());
     color[2] = Float.parseFloat(fs[i++].trim());
     p=new MeshPrimitive(cnt,type,flags,indexOffset,color,groupId);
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
         { value=vdata[y+x];
          // With boundsMode 2, the first vertex seeds mins and maxs; continue skips the comparison
          // for it.
          if(boundsMode==2)
           if(j==0)
            { maxs[x]=value;
             mins[x]=value;
              continue;
             }
            if(value>maxs[x]) maxs[x]=value;
            if(value<mins[x]) mins[x]=value;
          }
        y=y+3;
       }
      p.verts=vdata;
      p.colors=cdata;
      vdata=null;
      cursor[0]=i;
     return p;
    }
    
    
   }
