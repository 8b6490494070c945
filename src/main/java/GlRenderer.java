/*
 * Compiles seven GLSL programs, one per slot, and uses them to draw the scene held by a Graph3d.
 * draw builds an orthographic projection from the view's zoom and pan, then runs any pending pick
 * pass with slot 2. It then clears the frame, paints a background quad with slot 6 and the model
 * batches with slot 0, and copies the result into a BufferedImage. Mouse handlers queue a pick
 * point, or turn drags into zoom, pan or rotation of the view's matrices and ask for a redraw.
 * init must run with a GL context current before the first draw. dispose frees the programs and
 * texture and drops the batches' cached vertex buffers, which drawModels builds again on demand.
 */
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;

/**
 * Holds per-slot GL shader sources and ids, and turns mouse drags into zoom, pan and rotation on
 * the Graph3d.
 */
class GlRenderer {

    /**
     * SLOT_COUNT sizes every per-slot array and bounds the loops in the constructor, init and
     * dispose; slot i uses VERT_SOURCES[i] with FRAG_SOURCES[i].
     */
    static int SLOT_COUNT = 7, MODE_NONE = 0, MODE_FLAT = 1, MODE_PACKED = 2, MODE_TEXTURE = 3, MODE_GRADIENT = 4, MODE_LONG = 5, MODE_LAST = 6;

    /**
     * draw divides zoom and pan by ZOOM_SCALE, so at the reset zoom of 100 the view box has
     * half-height 1.75, and a pan of 50 shifts it by 0.5.
     */
    static float ZOOM_SCALE = 100;

    static boolean enabled = false;
    static int activeIndex = 0;
    /**
     * allowDrag lets mouseDown queue a pick even when the view is neither dirty nor ready.
     */
    static boolean allowDrag = false;
    // When set, layout also keeps each vertex's data coordinates scaled to 0..1 (PrimitiveBatch.weights).
    static boolean keepWeights = false;

    /**
     * Fragment stage of slots 0 and 2: writes the interpolated per-vertex colour; the GL_ES block
     * sets default precisions just on OpenGL ES, where a fragment shader needs a float precision.
     */
    static final String FRAG_COLOR_VERTEX = "#ifdef GL_ES \n"
            + "precision mediump float; \n"
            + "precision mediump int; \n"
            + "#endif \n"
            + "varying vec4 vColor;      \n"
            + "void main(void) {         \n"
            + "   gl_FragColor = vColor; \n"
            + "}                         \n";

    /**
     * Fragment stage of slot 1: every fragment takes the uColor uniform with alpha 1.
     */
    static final String FRAG_UNIFORM_COLOR = "#ifdef GL_ES \n"
            + "precision mediump float; \n"
            + "precision mediump int; \n"
            + "#endif \n"
            + "uniform vec3 uColor;      \n"
            + "void main(void) {         \n"
            + "   gl_FragColor = vec4(uColor, 1.0); \n"
            + "}                         \n";

    /**
     * Fragment stage of slot 3: maps window depth z to (z - 0.5 + zoomfactor) / (2 * zoomfactor),
     * so zoomfactor 0.5 leaves z unchanged, then spreads the result over four 8-bit channels. Each
     * of g, b and a is the fractional part of the channel before it times 255, and subtracting
     * colour.yzww * bias takes out of r, g and b the part the next channel carries, so together
     * they keep more precision than one channel.
     */
    static final String FRAG_PACK_DEPTH = "vec4 pack (float depth)   \n"
            + "{                         \n"
            + "const vec4 bias = vec4(1.0 / 255.0,\n"
            + "\t\t\t1.0 / 255.0,\n"
            + "\t\t\t1.0 / 255.0,\n"
            + "\t\t\t0.0);\n"
            + "float r = depth;\n"
            + "float g = fract(r * 255.0);\n"
            + "float b = fract(g * 255.0);\n"
            + "float a = fract(b * 255.0);\n"
            + "vec4 colour = vec4(r, g, b, a);\n"
            + "return colour - (colour.yzww * bias);\n"
            + "}\n"
            + "uniform float  zoomfactor;       \n"
            + "void main(void) {         \n"
            + "gl_FragColor = pack((gl_FragCoord.z-0.5+zoomfactor)/(2.0*zoomfactor));\n"
            + "}                         \n";

    /**
     * Vertex stage of slot 0: transforms by projection times model-view and passes aVertexColor on
     * as vColor.
     */
    static final String VERT_COLORED = "#ifdef GL_ES \n"
            + "precision mediump float; \n"
            + "precision mediump int; \n"
            + "#endif \n"
            + "attribute vec3 aVertexPosition;  \n"
            + "attribute vec4 aVertexColor;     \n"
            + "uniform mat4 uMVMatrix;          \n"
            + "uniform mat4 uPMatrix;           \n"
            + "varying vec4 vColor;             \n"
            + "void main(void) {                \n"
            + "gl_Position = uPMatrix * uMVMatrix * vec4(aVertexPosition, 1.0); \n"
            + "vColor = aVertexColor;           \n"
            + "}                                \n";

    /**
     * Vertex stage of slot 1; it declares no colour attribute, so init gets -1 as this slot's
     * colour location.
     */
    static final String VERT_PLAIN = "#ifdef GL_ES \n"
            + "precision mediump float; \n"
            + "precision mediump int; \n"
            + "#endif \n"
            + "attribute vec3 aVertexPosition;  \n"
            + "uniform mat4 uMVMatrix;          \n"
            + "uniform mat4 uPMatrix;           \n"
            + "void main(void) {                \n"
            + "gl_Position = uPMatrix * uMVMatrix * vec4(aVertexPosition, 1.0); \n"
            + "}                                \n";

    /**
     * Vertex stage of slot 2, the pick pass: each position coordinate in [-1,1] becomes a colour
     * channel in [0,1] as (v + 1) / 2, e.g. x = 0.5 gives red 0.75, which pick turns back into
     * 0.5. Alpha carries clip-space z mapped the same way.
     */
    static final String VERT_ZOOM_DEPTH = "#ifdef GL_ES \n"
            + "precision mediump float; \n"
            + "precision mediump int; \n"
            + "#endif \n"
            + "attribute vec3 aVertexPosition;  \n"
            + "uniform mat4 uMVMatrix;          \n"
            + "uniform mat4 uPMatrix;           \n"
            + "uniform float  zoomfactor;       \n"
            + "varying vec4 vColor;             \n"
            + "void main(void) {                \n"
            + "gl_Position = uPMatrix * uMVMatrix * vec4(aVertexPosition, 1.0); \n"
            + "float x = (aVertexPosition.x + 1.0)/2.0;   \n"
            + "float y = (aVertexPosition.y + 1.0)/2.0;   \n"
            + "float z = (aVertexPosition.z + 1.0)/2.0;   \n"
            + "float w = (gl_Position.z + 1.0)/2.0;       \n"
            //	gl_Position.z is not 0..1 in vertex shader
            + "vColor = vec4(x,y,z,w);                    \n"
            + "}                                \n";

    /**
     * Vertex stage of slot 3, paired with the depth-packing fragment stage; its body matches
     * VERT_PLAIN.
     */
    static final String VERT_PLAIN_ALT = "#ifdef GL_ES \n"
            + "precision mediump float; \n"
            + "precision mediump int; \n"
            + "#endif \n"
            + "attribute vec3 aVertexPosition;  \n"
            + "uniform mat4 uMVMatrix;          \n"
            + "uniform mat4 uPMatrix;           \n"
            + "void main(void) {                \n"
            + "gl_Position = uPMatrix * uMVMatrix * vec4(aVertexPosition, 1.0); \n"
            + "}                                \n";

    /**
     * Fragment stage of slot 4: uses the interpolated value as the horizontal texture coordinate
     * on the texture's middle row, so the texture acts as a colour ramp.
     */
    static final String FRAG_TEXTURE_VALUE = "varying float vValue;  \n"
            + "uniform sampler2D Texture;  \n"
            + "void main(void) {         \n"
            + "vec2 texcoord1 = vec2(vValue, 0.5);    \n"
            + "vec4 tcol1 = texture2D(Texture, texcoord1); \n"
            + "gl_FragColor = tcol1; \n"
            + "}                         \n";

    /**
     * Vertex stage of slot 4: passes the per-vertex scalar aValue on for the ramp lookup.
     */
    static final String VERT_VALUE = "attribute vec3 aVertexPosition;  \n"
            + "attribute float aValue;          \n"
            + "uniform mat4 uPMatrix;           \n"
            + "uniform mat4 uMVMatrix;          \n"
            + "varying float vValue;            \n"
            + "void main(void) {                \n"
            + "   gl_Position = uPMatrix * uMVMatrix * vec4(aVertexPosition, 1.0); \n"
            + "   vValue = aValue;   \n"
            + "}                                \n";

    /**
     * Fragment stage of slot 5: zero-alpha texels are discarded and leave what is already drawn in
     * place.
     */
    static final String FRAG_TEXTURE_ALPHA = "varying vec4 vColor;        \n"
            + "varying vec2 vTexCoordOut;  \n"
            + "uniform sampler2D Texture;  \n"
            + "void main(void) {           \n"
            + "vec4 tcol = texture2D(Texture, vTexCoordOut); \n"
            + "if(tcol.w == 0.0){\n"
            + "discard; \n"
            + "} else {\n"
            + "gl_FragColor = tcol.w*vColor; \n" // color texture RGB from uniform
            // and texture's W
            + "}\n"
            + "}                         \n";

    /**
     * Vertex stage of slot 5: applies the projection matrix but no model-view, and hands the
     * uTexColor uniform on as the tint.
     */
    static final String VERT_TEXTURED_TINT = "attribute vec3 aVertexPosition;  \n"
            + "attribute vec2 aTexCoordIn;      \n"
            + "uniform mat4 uPMatrix;           \n"
            + "uniform vec4 uTexColor;          \n"
            + "varying vec4 vColor;             \n"
            + "varying vec2 vTexCoordOut;       \n"
            + "void main(void) {                \n"
            + "   gl_Position = uPMatrix * vec4(aVertexPosition, 1.0); \n"
            + "   vColor = uTexColor;           \n"
            + "   vTexCoordOut = aTexCoordIn;   \n"
            + "}                                \n";

    /**
     * Fragment stage of slot 6, the background: writes the sampled texel and discards zero-alpha
     * ones; drawBackground uploads alpha 255, so none of its texels is discarded.
     */
    static final String FRAG_TEXTURE = "varying vec2 vTexCoordOut;  \n"
            + "uniform sampler2D Texture;  \n"
            + "void main(void) {           \n"
            + "vec4 tcol = texture2D(Texture, vTexCoordOut); \n"
            + "if(tcol.w == 0.0){\n"
            + "discard; \n"
            + "} else {\n"
            + "gl_FragColor = tcol; \n"
            + "}\n"
            + "}                         \n";

    /**
     * Vertex stage of slot 6: projection only; drawBackground sets it to the identity, so the
     * quad's ±1 corners cover the whole viewport.
     */
    static final String VERT_TEXTURED = "attribute vec3 aVertexPosition;  \n"
            + "attribute vec2 aTexCoordIn;      \n"
            + "uniform mat4 uPMatrix;           \n"
            + "varying vec2 vTexCoordOut;       \n"
            + "void main(void) {                \n"
            + "   gl_Position = uPMatrix * vec4(aVertexPosition, 1.0); \n"
            + "   vTexCoordOut = aTexCoordIn;   \n"
            + "}                                \n";

    /**
     * Entry i is the fragment stage of slot i and must line up with VERT_SOURCES[i]; init reads
     * indexes 0 to 6 of both arrays.
     */
    static final String FRAG_SOURCES[] = {
            FRAG_COLOR_VERTEX, FRAG_UNIFORM_COLOR, FRAG_COLOR_VERTEX, FRAG_PACK_DEPTH,
            FRAG_TEXTURE_VALUE, FRAG_TEXTURE_ALPHA, FRAG_TEXTURE,
    };

    static final String VERT_SOURCES[] = {
            VERT_COLORED, VERT_PLAIN, VERT_ZOOM_DEPTH, VERT_PLAIN_ALT, VERT_VALUE,
            VERT_TEXTURED_TINT, VERT_TEXTURED
    };

    /**
     * Four x, y, z corners of the full-viewport background quad, counter-clockwise from bottom
     * left; z 0.9999 sets it near the far end of the depth range, behind geometry at lower depth.
     */
    static float QUAD_VERTICES[] = new float[]{
            -1.0f, -1.0f, 0.9999f, 1.0f, -1.0f, 0.9999f, 1.0f, 1.0f, 0.9999f, -1.0f, 1.0f,
            0.9999f
    };

    /**
     * Fan order 0, 1, 2, 3 splits the quad into triangles 0-1-2 and 0-2-3.
     */
    static short[] QUAD_INDICES = new short[]{
            0, 1, 2, 3
    };

    /**
     * readImage's buffers: intBuffer receives the GL pixels, pixels is its array copy and image
     * the last frame; all three are replaced together when the size changes.
     */
    public IntBuffer intBuffer;
    public BufferedImage image;
    public int pixels[];

    int viewportWidth, lastIndex;

    /**
     * Per-slot GL handles and locations filled by init; -1 marks a slot not yet set or already
     * freed. For slot 6, colorLocations holds the texture-coordinate attribute, and textureIds
     * gets a texture at index 6 alone.
     */
    int[]
            ids = new int[SLOT_COUNT],
    textureIds = new int[SLOT_COUNT],
    bufferIds = new int[SLOT_COUNT],
    programIds = new int[SLOT_COUNT],
    positionLocations = new int[SLOT_COUNT],
    modelViewLocations = new int[SLOT_COUNT],
    colorLocations = new int[SLOT_COUNT],
    projectionLocations = new int[SLOT_COUNT],
    sizes = new int[SLOT_COUNT];
    /**
     * One single-element array per slot, since glGetProgramiv writes its result into an int array.
     */
    int[][] linkStatus = new int[SLOT_COUNT][1];
    /**
     * 0 before init and after dispose, 1 once init has built the programs.
     */
    int state = 0;
    int phase = 0;
    /**
     * Positions and texture coordinates of the background quad, made on the first background draw
     * and reused.
     */
    FloatBuffer vertexBuffer = null, texCoordBuffer = null;
    /**
     * The Graph3d whose size, matrices, zoom, pan, models and selection this renderer reads and
     * changes.
     */
    Graph3d view;

    /**
     * Pending pick point in GL window coordinates, origin bottom left; mouseDown sets it, pick
     * clears it, and -1 means nothing is queued.
     */
    int pressX = -1, pressY = -1;
    /**
     * Event time in milliseconds of the last accepted mouseDown, -1 before the first.
     */
    long lastEventTime = -1;

    /**
     * The -1 sentinels let dispose tell ids that were never created, or already freed, from real
     * ones.
     */
    public GlRenderer(Graph3d view) {
        this.view = view;

        int i = 0;
        for (i = 0; i < SLOT_COUNT; i++) {
            ids[i] = 0;
            linkStatus[i][0] = programIds[i] = bufferIds[i] = textureIds[i] = positionLocations[i] = modelViewLocations[i] = colorLocations[i] = projectionLocations[i] = sizes[i] = -1;
        }
        lastIndex = -1;
        phase = state = 0;
    }

    /** Back to the start view: no rotation or pan, zoom at ZOOM_SCALE. */
    public void reset() {
        // Zoom equal to ZOOM_SCALE gives draw a view box of half-height 1.75.
        view.zoom = ZOOM_SCALE;
        view.panX = view.panY = 0;
        // The identity model matrix drops every accumulated drag rotation; draw rebuilds the
        // projection each frame anyway.
        MatrixUtils.identity(view.modelMatrix);
        MatrixUtils.identity(view.projectionMatrix);
    }

    /** Builds the program of every slot; runs with the panel's GL context current. */
    void init() {
        // getCurrentGL throws when no GL context is current, so callers must make the panel's
        // context current first.
        GL2 gl = GLContext.getCurrentGL().getGL2();
        for (int i = 0; i < SLOT_COUNT; i++) {
            int p = gl.glCreateProgram();
            // compile reports errors without stopping, so a failing slot still gets a program id,
            // with -1 locations.
            int vs = compile(gl, GL2.GL_VERTEX_SHADER, VERT_SOURCES[i]);
            int fs = compile(gl, GL2.GL_FRAGMENT_SHADER, FRAG_SOURCES[i]);
            gl.glAttachShader(p, vs);
            gl.glAttachShader(p, fs);
            gl.glLinkProgram(p);
            // Deleting the shaders after linking only flags them; GL frees them when the program
            // is deleted.
            gl.glDeleteShader(vs);
            gl.glDeleteShader(fs);
            gl.glGetProgramiv(p, GL2.GL_LINK_STATUS, linkStatus[i], 0);
            if (linkStatus[i][0] == 0) {
                System.out.println("3D program " + i + " not linked: " + infoLog(gl, p, true));
            }
            programIds[i] = p;
            // Location lookups return -1 for names a slot's shaders do not use, e.g. aVertexColor
            // in slot 1 or uMVMatrix in slot 6.
            positionLocations[i] = gl.glGetAttribLocation(p, "aVertexPosition");
            // Slot 6 has no colour attribute; its texture coordinates are kept in colorLocations
            // so drawBackground can use the same array.
            colorLocations[i] = gl.glGetAttribLocation(p, (i == 6) ? "aTexCoordIn" : "aVertexColor");
            modelViewLocations[i] = gl.glGetUniformLocation(p, "uMVMatrix");
            projectionLocations[i] = gl.glGetUniformLocation(p, "uPMatrix");
        }
        // The background slot is the one that needs a texture, so a single name is generated into
        // textureIds[6].
        gl.glGenTextures(1, textureIds, 6);
        // Graph3d.initialized is static, so setting it here marks GL as ready for every Graph3d.
        state = 1;
        Graph3d.initialized = true;
    }

    /**
     * Creates, compiles and returns a shader of the given type; a failed compile is printed and
     * the id still returned, so the link step fails and prints as well.
     */
    int compile(GL2 gl, int type, String source) {
        int s = gl.glCreateShader(type);
        gl.glShaderSource(s, 1, new String[] { source }, null);
        gl.glCompileShader(s);
        int[] ok = new int[1];
        gl.glGetShaderiv(s, GL2.GL_COMPILE_STATUS, ok, 0);
        if (ok[0] == 0) {
            System.out.println("3D shader not compiled: " + infoLog(gl, s, false));
        }
        return s;
    }

    /**
     * Reads at most 2048 bytes of a program or shader log; len gets the count GL wrote, so the
     * String holds just the message, cut short if the log is longer.
     */
    String infoLog(GL2 gl, int id, boolean program) {
        byte[] log = new byte[2048];
        int[] len = new int[1];
        if (program) {
            gl.glGetProgramInfoLog(id, log.length, len, 0, log, 0);
        } else {
            gl.glGetShaderInfoLog(id, log.length, len, 0, log, 0);
        }
        return new String(log, 0, len[0]);
    }

    /** Frees the programs and the texture when the panel's GL context goes away. */
    void dispose() {
        GL2 gl = GLContext.getCurrentGL().getGL2();
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (programIds[i] != -1) {
                gl.glDeleteProgram(programIds[i]);
            }
            // Resetting to -1 makes a second dispose skip the deletes.
            programIds[i] = -1;
        }
        if (textureIds[6] != -1) {
            gl.glDeleteTextures(1, textureIds, 6);
        }
        textureIds[6] = -1;
        // Cached vertex buffers are dropped so drawModels builds them again after a new init.
        release();
        state = 0;
    }

    /**
     * Draws the frame: the background, then every shown model with per-vertex colours, and keeps
     * a copy in image. A pending press point is picked first.
     */
    void draw() {
        GL2 gl = GLContext.getCurrentGL().getGL2();
        int w = view.width, h = view.height;
        // Zoom widens or narrows the box; pan shifts it. The model spans [-1,1] and fits any turn.
        float half = 1.75f * view.zoom / ZOOM_SCALE, aspect = (float) w / Math.max(h, 1);
        float px = view.panX / ZOOM_SCALE, py = view.panY / ZOOM_SCALE;
        // Worked: zoom 100, w 800 and h 400 give half 1.75 and aspect 2, so x spans -3.5..3.5;
        // panX 50 makes px 0.5 and the span -4.0..3.0, moving the scene right. Math.max(h, 1)
        // keeps a zero height from dividing by zero.
        MatrixUtils.ortho(view.projectionMatrix, -half * aspect - px, half * aspect - px, -half - py, half - py, -2, 2);
        // With no buffer objects bound, the attribute pointers and index data below come from
        // client-side NIO buffers.
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
        gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, 0);
        // GL_LEQUAL lets a fragment at equal depth still draw, e.g. the models over a background
        // at the same depth.
        gl.glEnable(GL.GL_DEPTH_TEST);
        gl.glDepthFunc(GL.GL_LEQUAL);
        // Picking runs before the clear below, so its false-colour image is overwritten and never
        // seen.
        if (pressX != -1) {
            pick(gl);
        }
        float[] bg = view.backgroundColors;
        // Fewer than three background values means no colour was given: the clear is white and
        // drawBackground skips the quad.
        if (view.backgroundColorCount >= 3) {
            gl.glClearColor(bg[0], bg[1], bg[2], 1);
        } else {
            gl.glClearColor(1, 1, 1, 1);
        }
        gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
        drawBackground(gl);
        drawModels(gl, 0);
        // Read after all drawing so image holds the finished frame.
        readImage(gl, w, h);
    }

    /**
     * The background quad of slot 6, coloured through a 2x2 texture: one colour per corner when
     * the view has 12 colour values (bottom left, bottom right, top right, top left), else the
     * first colour everywhere.
     */
    void drawBackground(GL2 gl) {
        // Same threshold as in draw, where the clear colour already stands in when no background
        // is given.
        if (view.backgroundColorCount < 3) {
            return;
        }
        // 16 bytes hold the four RGBA texels of a 2x2 texture.
        ByteBuffer texels = Buffers.newDirectByteBuffer(16);
        // Texel rows go bottom first: t = 0 bottom left, 1 bottom right, 2 top left, 3 top right.
        // corner maps these to colour indexes 0, 1, 3, 2 because the colour list puts top right
        // before top left; e.g. t = 2 reads values 9 to 11.
        int[] corner = { 0, 1, 3, 2 };
        for (int t = 0; t < 4; t++) {
            int base = (view.backgroundColorCount >= 12) ? corner[t] * 3 : 0;
            for (int c = 0; c < 3; c++) {
                // Each channel is clamped to 0..1 and scaled, e.g. 0.5 gives Math.round(127.5) =
                // 128; the byte cast keeps values above 127 as their low 8 bits, which GL reads as
                // unsigned.
                texels.put((byte) Math.round(255 * Math.min(1, Math.max(0, view.backgroundColors[base + c]))));
            }
            texels.put((byte) 255);
        }
        texels.rewind();
        // Both quad buffers are made together on first use and reused by later frames.
        if (vertexBuffer == null) {
            vertexBuffer = Buffers.newDirectFloatBuffer(QUAD_VERTICES);
            // Texture coordinates at the texel centres, so each corner shows its own colour.
            texCoordBuffer = Buffers.newDirectFloatBuffer(new float[] { .25f, .25f, .75f, .25f, .75f, .75f, .25f, .75f });
        }
        int p = programIds[6];
        gl.glActiveTexture(GL.GL_TEXTURE0);
        gl.glBindTexture(GL.GL_TEXTURE_2D, textureIds[6]);
        gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
        // The texture is uploaded again every frame, so a changed background colour shows on the
        // next draw.
        gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, 2, 2, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, texels);
        // Linear filtering blends the four texels across the quad, so four corner colours give a
        // smooth gradient; clamping to the edge keeps borders from blending with the opposite
        // side.
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
        gl.glUseProgram(p);
        // An identity projection leaves the quad in normalized device coordinates.
        gl.glUniformMatrix4fv(projectionLocations[6], 1, false, MatrixUtils.identity(null), 0);
        // The sampler reads texture unit 0, where the texture was bound above.
        gl.glUniform1i(gl.glGetUniformLocation(p, "Texture"), 0);
        gl.glEnableVertexAttribArray(positionLocations[6]);
        gl.glEnableVertexAttribArray(colorLocations[6]);
        gl.glVertexAttribPointer(positionLocations[6], 3, GL.GL_FLOAT, false, 0, vertexBuffer);
        gl.glVertexAttribPointer(colorLocations[6], 2, GL.GL_FLOAT, false, 0, texCoordBuffer);
        // A fresh index buffer is made on each call; it is read from client memory because draw
        // unbound GL_ELEMENT_ARRAY_BUFFER.
        gl.glDrawElements(GL.GL_TRIANGLE_FAN, 4, GL.GL_UNSIGNED_SHORT, Buffers.newDirectShortBuffer(QUAD_INDICES));
        gl.glDisableVertexAttribArray(positionLocations[6]);
        gl.glDisableVertexAttribArray(colorLocations[6]);
    }

    /** Draws the batches of every shown model with the program of the slot (0 colours, 2 pick). */
    void drawModels(GL2 gl, int slot) {
        // col is -1 for slot 2, whose shader reads no aVertexColor, so the colour array is skipped
        // for picking.
        int pos = positionLocations[slot], col = colorLocations[slot];
        gl.glUseProgram(programIds[slot]);
        // The matrices are set once for all batches of this pass.
        gl.glUniformMatrix4fv(modelViewLocations[slot], 1, false, view.modelMatrix, 0);
        gl.glUniformMatrix4fv(projectionLocations[slot], 1, false, view.projectionMatrix, 0);
        gl.glEnableVertexAttribArray(pos);
        if (col != -1) {
            gl.glEnableVertexAttribArray(col);
        }
        for (int i = 0; i < view.models.size(); i++) {
            SceneNode model = (SceneNode) view.models.elementAt(i);
            if (!model.visible || model.children == null) {
                continue;
            }
            for (int k = 0; k < model.children.size(); k++) {
                PrimitiveBatch g = (PrimitiveBatch) model.children.elementAt(k);
                // After release, a batch's buffers are rebuilt by joining its slot arrays in slot
                // order 0 to 6; the sum of slotVertexCount must not exceed vertexCount, or put
                // throws BufferOverflowException.
                if (g.vbuf == null) {
                    FloatBuffer v = Buffers.newDirectFloatBuffer(g.vertexCount * 3), c = Buffers.newDirectFloatBuffer(g.vertexCount * 4);
                    for (int j = 0; j < 7; j++) {
                        if (g.slotVertexCount[j] > 0) {
                            v.put(g.verts[j], 0, g.slotVertexCount[j] * 3);
                            c.put(g.colors[j], 0, g.slotVertexCount[j] * 4);
                        }
                    }
                    // Rewinding returns the position to 0 so GL reads from the first vertex.
                    v.rewind();
                    c.rewind();
                    g.cbuf = c;
                    g.vbuf = v;
                }
                gl.glVertexAttribPointer(pos, 3, GL.GL_FLOAT, false, 0, g.vbuf);
                if (col != -1) {
                    gl.glVertexAttribPointer(col, 4, GL.GL_FLOAT, false, 0, g.cbuf);
                }
                // The slot number is the GL primitive type (0 points, 1 lines, 4 triangles).
                for (int j = 0; j < 7; j++) {
                    if (g.slotVertexCount[j] > 0) {
                        // The first vertex is slotStart[j] counted from the batch's own start,
                        // which matches the joined buffer when slotStart follows the slot order
                        // used to fill it.
                        gl.glDrawArrays(j, g.slotStart[j] - g.start, g.slotVertexCount[j]);
                    }
                }
            }
        }
        // Disabling the arrays stops the next program from reading these attributes.
        gl.glDisableVertexAttribArray(pos);
        if (col != -1) {
            gl.glDisableVertexAttribArray(col);
        }
    }

    /**
     * Draws the models with their normalized position as colour (slot 2) and reads the point under
     * the press: the selection becomes the model and batch whose bounds hold that position, the
     * smallest if several do, or none when the press hits the background.
     */
    void pick(GL2 gl) {
        // Clearing to black and to depth 1 leaves a pixel with no geometry at depth 1.
        gl.glClearColor(0, 0, 0, 0);
        gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
        drawModels(gl, 2);
        ByteBuffer rgba = Buffers.newDirectByteBuffer(4);
        FloatBuffer depth = Buffers.newDirectFloatBuffer(1);
        // The colour at the press point holds the encoded model-space position from
        // VERT_ZOOM_DEPTH.
        gl.glReadPixels(pressX, pressY, 1, 1, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, rgba);
        gl.glReadPixels(pressX, pressY, 1, 1, GL2.GL_DEPTH_COMPONENT, GL.GL_FLOAT, depth);
        // The queue is cleared before any early return, so each press is picked once.
        pressX = pressY = -1;
        view.selectedIndex = view.selectedSubIndex = -1;
        // Depth 1 is the cleared value, so nothing was drawn under the press and the selection
        // stays empty.
        if (depth.get(0) >= 1) {
            return;
        }
        // best starts at the largest float so the first batch holding the point is taken, and
        // smaller ones replace it.
        float best = Float.MAX_VALUE;
        for (int i = 0; i < view.models.size(); i++) {
            SceneNode model = (SceneNode) view.models.elementAt(i);
            if (!model.visible || model.children == null) {
                continue;
            }
            for (int k = 0; k < model.children.size(); k++) {
                PrimitiveBatch g = (PrimitiveBatch) model.children.elementAt(k);
                float size = 1;
                boolean inside = true;
                for (int c = 0; c < 3; c++) {
                    // One colour step is 2/255 in [-1,1].
                    float f = (rgba.get(c) & 0xff) / 255f * 2 - 1;
                    // Example: a red byte of 191 decodes to 191 / 255 * 2 - 1 ≈ 0.498; the 0.01
                    // margin is wider than one colour step, so a point on a bound still counts as
                    // inside.
                    inside &= f >= g.mins[c] - .01f && f <= g.maxs[c] + .01f;
                    // Size is the product of the three extents, each plus 0.01, so a flat batch
                    // with a zero extent still gets a nonzero volume.
                    size *= g.maxs[c] - g.mins[c] + .01f;
                }
                // Strict less-than keeps the earlier batch when two have the same size.
                if (inside && size < best) {
                    best = size;
                    view.selectedIndex = i;
                    view.selectedSubIndex = k;
                }
            }
        }
    }

    /** Copies the frame into image (top row first), for printing and saving. */
    void readImage(GL2 gl, int w, int h) {
        // A window with no area has nothing to read back.
        if (w <= 0 || h <= 0) {
            return;
        }
        if (image == null || image.getWidth() != w || image.getHeight() != h) {
            // TYPE_INT_RGB ignores the top byte of each int, so the alpha read from GL has no
            // effect.
            image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            intBuffer = Buffers.newDirectIntBuffer(w * h);
            pixels = new int[w * h];
        }
        intBuffer.rewind();
        // GL_BGRA with GL_UNSIGNED_INT_8_8_8_8_REV packs each pixel into one int as alpha, red,
        // green, blue from the top byte down, the layout BufferedImage's int RGB uses.
        gl.glReadPixels(0, 0, w, h, GL.GL_BGRA, GL2.GL_UNSIGNED_INT_8_8_8_8_REV, intBuffer);
        intBuffer.rewind();
        intBuffer.get(pixels);
        // GL rows start at the bottom, so GL row y becomes image row h - 1 - y; with h = 400, row
        // 0 goes to 399.
        for (int y = 0; y < h; y++) {
            image.setRGB(0, h - 1 - y, w, 1, pixels, y * w, w);
        }
    }

    void onHover() {

    }

    /** Drops the models' vertex buffers; the next draw makes them again. */
    public void release() {
        for (int i = 0; i < view.models.size(); i++) {
            SceneNode model = (SceneNode) view.models.elementAt(i);
            // Hidden models are released too; models without children are skipped.
            for (int k = 0; model.children != null && k < model.children.size(); k++) {
                PrimitiveBatch g = (PrimitiveBatch) model.children.elementAt(k);
                g.vbuf = g.cbuf = null;
            }
        }
    }

    /**
     * draw reads this size for the projection aspect and the readback, and mouseDown uses height
     * to flip y.
     */
    void setTarget(int width, int height) {
        if (view.width == width && view.height == height) {
            return;
        }
        view.width = width;
        view.height = height;
    }

    void dragZoom(int mx, int my) {
        int dx = mx - view.lastPoint.x;
        int dy = my - view.lastPoint.y;
        // The larger of the two moves decides, with ties going to dy; e.g. dx = 3, dy = -8 gives
        // -8.
        int move = Math.abs(dx) > Math.abs(dy) ? dx : dy;
        if (move == 0) {
            return;
        }
        if (move > 0) {
            // Each step changes zoom by 5% of itself, whatever the move size: 100 becomes 95,
            // narrowing the box to half-height 1.6625 so the scene looks larger, while the other
            // direction gives 105.
            view.zoom -= view.zoom * .05f;
        } else {
            view.zoom += view.zoom * .05f;
        }
        // The last point moves forward on a zoom step; a zero move keeps it.
        view.lastPoint.setLocation(mx, my);
    }

    void dragPan(int mx, int my) {
        float dx = mx - view.lastPoint.x;
        float dy = my - view.lastPoint.y;
        float dxs = 0, dys = 0;
        if (dx > 0) {
            dxs = .0033f;
        } else if (dx < 0) {
            dxs = -.0033f;
        }
        // AWT y grows downward while the projection's y grows upward, so the signs flip and the
        // scene follows the pointer vertically as well.
        if (dy > 0) {
            dys = -.0033f;
        } else if (dy < 0) {
            dys = .0033f;
        }
        // Step is |dx| × 0.0033 × zoom: dx = 10 at zoom 100 adds 3.3 to panX, 0.033 after draw
        // divides by ZOOM_SCALE. Scaling by zoom keeps on-screen speed alike at every zoom, since
        // the box width grows with zoom too.
        view.panX += Math.abs(dx) * dxs * view.zoom;
        view.panY += Math.abs(dy) * dys * view.zoom;
        view.lastPoint.setLocation(mx, my);
    }

    void dragRotate(int mx, int my) {
        int dx = mx - view.lastPoint.x;
        int dy = my - view.lastPoint.y;

        float[] turn = MatrixUtils.identity(null);
        // Horizontal moves turn about the y axis and vertical ones about x; dx / 2 is integer
        // division, so a 5-pixel move turns 2 degrees and a 1-pixel move none.
        MatrixUtils.rotate(turn, (float) Math.toRadians(dx / 2), 0, 1, 0, null);
        MatrixUtils.rotate(turn, (float) Math.toRadians(dy / 2), 1, 0, 0, null);
        // When not enabled, the rotation is wrapped between translations by -rotationCenter and
        // +rotationCenter, so it turns about that point rather than the origin.
        if (!view.enabled) {
            float[] m = MatrixUtils.identity(null);
            m[12] = -view.rotationCenter[0];
            m[13] = -view.rotationCenter[1];
            m[14] = -view.rotationCenter[2];
            float[] n = MatrixUtils.identity(null);
            n[12] = view.rotationCenter[0];
            n[13] = view.rotationCenter[1];
            n[14] = view.rotationCenter[2];

            // The order n * turn * m is needed: translate to the origin, rotate, then translate
            // back.
            MatrixUtils.multiply(n, turn, turn);
            MatrixUtils.multiply(turn, m, turn);
        }
        // Combining turn with the stored model matrix makes successive drags add up until reset.
        MatrixUtils.multiply(turn, view.modelMatrix, view.modelMatrix);

        view.lastPoint.setLocation(mx, my);
    }

    void onIndex(int lastIndex) {

    }

    void onLeave() {
    }

    public void mousePressed(MouseEvent e) {
        // handleDrag runs before the button is stored; after a release lastPoint is -1, so this
        // call records the start point.
        handleDrag(e.getX(), e.getY());
        view.pressedButton = e.getButton();
    }

    /**
     * A press (no drag in progress) marks the start point; each later point turns, zooms or pans
     * the view by button as the server-drawn view does: right or mouseMode 1 zooms, middle or
     * mouseMode 2 pans, else the drag rotates.
     */
    public void handleDrag(int ex, int ey) {
        // mouseReleased sets both coordinates to -1, which marks that no drag is in progress.
        if (view.lastPoint.x == -1 && view.lastPoint.y == -1) {
            view.pressPoint.setLocation(ex, ey);
            view.lastPoint.setLocation(ex, ey);
            return;
        }
        if (view.pressedButton == MouseEvent.BUTTON3 || view.dragMode == 1) {
            dragZoom(ex, ey);
        } else if (view.pressedButton == MouseEvent.BUTTON2 || view.dragMode == 2) {
            dragPan(ex, ey);
        } else {
            dragRotate(ex, ey);
        }
        // refresh asks the view to redraw with the changed camera.
        view.refresh();
    }

    public void mouseReleased(MouseEvent e) {
        // Resetting to -1 makes the next press start a new drag.
        view.lastPoint.setLocation(-1, -1);
        view.pressPoint.setLocation(-1, -1);
        view.pressedButton = -1;
    }

    public void mouseExited(MouseEvent mouseEvent) {

    }

    public void mouseEntered(MouseEvent mouseEvent) {

    }

    public void mouseClicked(MouseEvent mouseEvent) {

    }

    public void mouseWheel(MouseEvent event) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseDown(MouseEvent event) {
        // getWhen is in milliseconds; an event within 100 ms of the last accepted one is ignored,
        // e.g. 1080 after 1000.
        if (lastEventTime != -1 && event.getWhen() - lastEventTime < 100) {
            return;
        }
        lastEventTime = event.getWhen();
        // A pick is queued only while no button is held by a drag.
        if (view.pressedButton == -1 && (view.dirty || view.ready || allowDrag)) {
            pressX = event.getX();
            // Flips y to GL's bottom-left origin: y 100 on a 400-pixel-high view gives 300.
            pressY = view.height - event.getY();
        }
    }
}
