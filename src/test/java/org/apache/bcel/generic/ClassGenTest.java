/*
 * A class built with ClassGen, FieldGen, MethodGen and InstructionFactory loads in the JVM, and
 * its methods read the constant field through each other.
 */
package org.apache.bcel.generic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.bcel.Const;
import org.junit.jupiter.api.Test;

class ClassGenTest {

    @Test
    void generatedClassLoadsAndReturnsItsConstant() throws ReflectiveOperationException {
        // A public class gen.Answer extending Object; the last argument gives no interfaces.
        final ClassGen cg = new ClassGen("gen.Answer", "java.lang.Object", "Answer.java", Const.ACC_PUBLIC, null);
        final ConstantPoolGen cp = cg.getConstantPool();
        final FieldGen field = new FieldGen(Const.ACC_PUBLIC | Const.ACC_STATIC | Const.ACC_FINAL, Type.INT, "answer", cp);
        // The initial value becomes a constant value on the static final field, so the JVM sets it
        // to 42 on load without any static initializer code.
        field.setInitValue(42);
        cg.addField(field.getField());
        cg.addEmptyConstructor(Const.ACC_PUBLIC);
        final InstructionFactory factory = new InstructionFactory(cg);
        // "read" loads the field and "call" invokes "read", so call returns 42 only if the method
        // reference built in the shared pool resolves.
        for (final String name : new String[] {"read", "call"}) {
            final InstructionList il = new InstructionList();
            il.append("read".equals(name) ? factory.createGetStatic("gen.Answer", "answer", Type.INT)
                : factory.createInvoke("gen.Answer", "read", Type.INT, Type.NO_ARGS, Const.INVOKESTATIC));
            il.append(InstructionConst.IRETURN);
            final MethodGen method = new MethodGen(Const.ACC_PUBLIC | Const.ACC_STATIC, Type.INT, Type.NO_ARGS, null, name, "gen.Answer", il, cp);
            method.addLineNumber(il.getStart(), 1);
            // max stack and max locals are computed from the instruction list; if they are left
            // unset, the verifier can reject the code when the stack exceeds the declared size.
            method.setMaxStack();
            method.setMaxLocals();
            cg.addMethod(method.getMethod());
        }
        final byte[] bytes = cg.getJavaClass().getBytes();
        // loadClass asks the parent loader first; it cannot find gen.Answer, so control falls to
        // findClass, which defines the generated bytes.
        final Class<?> loaded = new ClassLoader() {
            @Override
            protected Class<?> findClass(final String name) {
                return defineClass(name, bytes, 0, bytes.length);
            }
        }.loadClass("gen.Answer");
        assertEquals(42, loaded.getMethod("call").invoke(null));
        assertEquals(42, loaded.getMethod("read").invoke(null));
        // For a static field Field.get ignores its object argument; creating an instance also
        // checks the constructor added above.
        assertEquals(42, loaded.getField("answer").get(loaded.getConstructor().newInstance()));
    }
}
