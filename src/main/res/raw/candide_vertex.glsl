uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;
attribute vec4 a_Position;
attribute vec2 a_TexCoordinate;
varying vec2 v_TexCoordinate;
varying float v_Shade;

void main() {
    v_TexCoordinate = a_TexCoordinate;
    // Parts of the mesh that come closer to the eye are lit a little more.
    v_Shade = clamp(1.0 + (u_MVMatrix * a_Position).z / 10.0, 0.5, 1.0);
    gl_Position = u_MVPMatrix * a_Position;
}
