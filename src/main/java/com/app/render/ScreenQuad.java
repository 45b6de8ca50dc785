package com.app.render;

import com.app.graphics.Buffers;
import com.stickycoding.Rokon.f;
import com.stickycoding.Rokon.o;
import com.stickycoding.Rokon.v;
import com.stickycoding.Rokon.w;

import javax.microedition.khronos.opengles.GL10;

public final class ScreenQuad extends o
{
    private w textureBuffer;

    public ScreenQuad(v textureregion)
    {
        textureBuffer = new w(textureregion);
    }

    @Override
    public final void a(GL10 gl10)
    {
        textureBuffer.b().a(gl10);
        // Two float components per vertex, tightly packed.
        gl10.glVertexPointer(2, GL10.GL_FLOAT, 0, Buffers.quadVertices);
        gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer.a());
        gl10.glLoadIdentity();
        // Scales the unit quad to the values from f.i().m() and f.i().n(). A z scale of 0 flattens
        // depth.
        gl10.glScalef(f.i().m(), f.i().n(), 0.0F);
        gl10.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        // As a triangle strip, four vertices draw the full quad as two triangles.
        gl10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }
}
