precision mediump float;
uniform sampler2D u_Texture;
uniform float u_LightIntensity;
varying vec2 v_TexCoordinate;
varying float v_Shade;

void main() {
    // Night: a dim, blue-tinted grey.
    vec4 color = texture2D(u_Texture, v_TexCoordinate);
    float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(grey * vec3(0.6, 0.7, 1.0) * v_Shade * u_LightIntensity * 0.35, color.a);
}
