/*
 * Runs on the UI thread and selects, in the fragment's signature spinner, the index found by the
 * matching finder.
 */
package com.elvitra.skolschema;

class SignatureTextSelectorA
  implements Runnable
{
  final SignatureTextFinderA outer;
  final int index;

  SignatureTextSelectorA(SignatureTextFinderA outer, int index)
  {
    this.outer = outer;
    this.index = index;
  }

  @Override
  public void run()
  {
    outer.outer.outer.host.fragment.signatureSpinner.setSelection(index);
  }
}
