/*
 * Holds one named node of a Graph3d scene: material colours and shininess, texture and material
 * names, visibility, alpha and scale, two 16-float matrices, position, normal and geometry lists.
 * The constructor allocates the arrays and the vertex list. Children, faces, edges and triangles
 * start null, and the node starts hidden.
 */
import java.util.Vector;

class SceneNode
{
  String name;
  Graph3d parent;
  Vector children;
  float[] ambient;
  float[] diffuse;
  float[] specular;
  float[] shininess;
  String textureName;
  String materialName;
  boolean visible;
  float alpha;
  float scaleX;
  float scaleY;
  float[] transform;
  float[] inverseTransform;
  Vector vertices;
  Vector faces;
  Vector edges;
  Vector triangles;
  float[] position;
  float[] normal;

public SceneNode(Graph3d aParent,String aName)
{
  children=null;
  ambient=new float[3];
  diffuse=new float[3];
  specular=new float[3];
  shininess=new float[1];
  textureName=null;
  materialName=null;
  visible=false;
  transform=new float[16];
  inverseTransform=new float[16];
  position=new float[3];
  normal=new float[3];
  vertices=new Vector(12,10);
  faces=null;
  edges=null;
  triangles=null;
  parent=aParent;
  name=aName;
}


}
