/*
 * Given as the follow-up to the school data load. It finds the first signature equal to the saved
 * text, ignoring case, and posts its index to the UI thread for selection. Nothing happens if the
 * list is null, holds no match, or the fragment has no activity.
 */
package com.elvitra.skolschema;

class SignatureTextFinderA
  implements Runnable
{
  final SignatureModeSelectionListener outer;
  final String text;

  SignatureTextFinderA(SignatureModeSelectionListener outer, String text)
  {
    this.outer = outer;
    this.text = text;
  }

  @Override
  public void run()
  {
    if (outer.outer.host.fragment.signatureList != null)
    {
      for (int i = 0; i < outer.outer.host.fragment.signatureList.size(); i++)
      {
        if (((String)outer.outer.host.fragment.signatureList.get(i)).equalsIgnoreCase(text))
        {
          if (outer.outer.host.fragment.getActivity() != null) {
            outer.outer.host.fragment.getActivity().runOnUiThread(new SignatureTextSelectorA(this, i));
          }
          return;
        }
      }
    }
  }
}
