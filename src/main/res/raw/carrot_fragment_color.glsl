precision mediump float;
uniform sampler2D u_Texture;
uniform float u_LightIntensity;
varying vec2 v_TexCoordinate;
varying float v_Shade;

void main() {
    vec4 color = texture2D(u_Texture, v_TexCoordinate);
    gl_FragColor = vec4(color.rgb * v_Shade * u_LightIntensity * 0.5, color.a);
}
