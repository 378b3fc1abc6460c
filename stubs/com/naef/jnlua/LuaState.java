// Stand-in for the Corona host's JNLua binding, backed by the LuaJ VM: a real Lua stack, the
// registry with its refs, calls into Lua, and Java functions whose errors Lua's pcall catches.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState
{
	public static final int REGISTRYINDEX = -10000;
	private final Globals globals = JsePlatform.standardGlobals();
	private final LuaTable registry = new LuaTable();
	private int lastRef = 0;
	/** The stack of the function now running: its arguments first, then what it pushed. */
	private List<LuaValue> stack = new ArrayList<>();

	private LuaValue get(int index)
	{
		if (index == REGISTRYINDEX)
			return registry;
		int position = index > 0 ? index - 1 : stack.size() + index;
		// An index past the top reads as nil here, whereas Lua reports it as none, so Lua's own
		// isnil is false there.
		return position < stack.size() ? stack.get(position) : LuaValue.NIL;
	}

	private LuaValue pop()
	{
		return stack.remove(stack.size() - 1);
	}

	public void pop(int count)
	{
		for (int i = 0; i < count; i++)
			pop();
	}

	public void pushValue(int index) { stack.add(get(index)); }

	public void pushBoolean(boolean value) { stack.add(LuaValue.valueOf(value)); }

	public void pushNumber(double value) { stack.add(LuaValue.valueOf(value)); }

	public void pushInteger(int value) { stack.add(LuaValue.valueOf(value)); }

	public void pushString(String value) { stack.add(value == null ? LuaValue.NIL : LuaValue.valueOf(value)); }

	public void newTable() { stack.add(new LuaTable()); }

	public void pushJavaFunction(final JavaFunction function)
	{
		stack.add(new VarArgFunction()
		{
			public Varargs invoke(Varargs args)
			{
				List<LuaValue> caller = stack;
				stack = new ArrayList<>();
				for (int i = 1; i <= args.narg(); i++)
					stack.add(args.arg(i));
				try
				{
					int count = function.invoke(LuaState.this);
					return LuaValue.varargsOf(stack.subList(stack.size() - count, stack.size()).toArray(new LuaValue[0]));
				}
				catch (LuaError e)
				{
					throw e;
				}
				catch (RuntimeException e)
				{
					throw new LuaError(e.getMessage());
				}
				finally
				{
					stack = caller;
				}
			}
		});
	}

	public void getGlobal(String name) { stack.add(globals.get(name)); }

	public void setGlobal(String name) { globals.set(name, pop()); }

	public void getField(int index, String key) { stack.add(get(index).get(key)); }

	public void setField(int index, String key)
	{
		LuaValue table = get(index);
		table.set(key, pop());
	}

	public void rawGet(int index, int key) { stack.add(get(index).rawget(key)); }

	public void rawSet(int index, int key)
	{
		LuaValue table = get(index);
		table.rawset(key, pop());
	}

	/** Pops the top value into the table at index under a new key and returns the key. */
	public int ref(int index)
	{
		// Unlike Lua's luaL_ref, this stub never reuses keys freed by unref, and a nil value still
		// gets a new key.
		LuaValue table = get(index);
		table.rawset(++lastRef, pop());
		return lastRef;
	}

	public void unref(int index, int ref) { get(index).rawset(ref, LuaValue.NIL); }

	/** Calls the function below the nargs arguments on top; -1 results keeps them all. */
	public void call(int nargs, int nresults)
	{
		LuaValue[] args = new LuaValue[nargs];
		for (int i = nargs - 1; i >= 0; i--)
			args[i] = pop();
		Varargs results = pop().invoke(args);
		int count = nresults < 0 ? results.narg() : nresults;
		for (int i = 1; i <= count; i++)
			stack.add(results.arg(i));
	}

	/** Compiles a chunk and pushes it as a function. */
	public void load(String chunk, String chunkname) { stack.add(globals.load(chunk, chunkname)); }

	public LuaType type(int index) { return LuaType.values()[get(index).type()]; }

	public boolean isNil(int index) { return get(index).isnil(); }

	public boolean isFunction(int index) { return get(index).isfunction(); }

	public String toString(int index) { return get(index).isstring() ? get(index).tojstring() : null; }

	public double toNumber(int index) { return get(index).todouble(); }

	public boolean toBoolean(int index) { return get(index).toboolean(); }

	public String checkString(int index) { return get(index).checkjstring(); }

	public double checkNumber(int index) { return get(index).checkdouble(); }

	public int checkInteger(int index) { return get(index).checkint(); }

	public void checkType(int index, LuaType type)
	{
		if (type(index) != type)
			throw new LuaError("bad argument #" + index + " (" + type.name().toLowerCase() + " expected, got " + get(index).typename() + ")");
	}
}
