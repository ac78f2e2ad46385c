/*
 * Models shopping failures as marker types with no data. Four sub-interfaces group the errors by
 * the action that failed: CTA button click, product card click, showing product info and opening
 * the cart. Each concrete error has a private constructor and one eager static INSTANCE. Because
 * each type can only ever have that one instance, callers can test with == against INSTANCE or
 * with instanceof on the group interface.
 */
package com.zendevia.error.shopping;

public interface ShoppingError {
   /**
    * Five errors: Timeout, plus a missing cart action listener, product URL, product unit id or
    * product id.
    */
   interface CtaButtonClickError extends ShoppingError {
      final class Timeout implements ShoppingError.CtaButtonClickError {
         /**
          * The private constructor and eager INSTANCE keep this the only Timeout object, so
          * identity checks are reliable.
          */
         public static final ShoppingError.CtaButtonClickError.Timeout INSTANCE = new ShoppingError.CtaButtonClickError.Timeout();

         private Timeout() {
         }
      }

      final class NullCartActionListener implements ShoppingError.CtaButtonClickError {
         public static final ShoppingError.CtaButtonClickError.NullCartActionListener INSTANCE = new ShoppingError.CtaButtonClickError.NullCartActionListener();

         private NullCartActionListener() {
         }
      }

      final class NullProductUrl implements ShoppingError.CtaButtonClickError {
         public static final ShoppingError.CtaButtonClickError.NullProductUrl INSTANCE = new ShoppingError.CtaButtonClickError.NullProductUrl();

         private NullProductUrl() {
         }
      }

      final class NullProductUnitId implements ShoppingError.CtaButtonClickError {
         public static final ShoppingError.CtaButtonClickError.NullProductUnitId INSTANCE = new ShoppingError.CtaButtonClickError.NullProductUnitId();

         private NullProductUnitId() {
         }
      }

      /**
       * A different type from the NullProductId classes in the other groups, so a check on one
       * never matches the others.
       */
      final class NullProductId implements ShoppingError.CtaButtonClickError {
         public static final ShoppingError.CtaButtonClickError.NullProductId INSTANCE = new ShoppingError.CtaButtonClickError.NullProductId();

         private NullProductId() {
         }
      }
   }

   /**
    * Three errors: missing product web URL, unit id or product id.
    */
   interface ProductCardClickError extends ShoppingError {
      final class NullProductWebUrl implements ShoppingError.ProductCardClickError {
         public static final ShoppingError.ProductCardClickError.NullProductWebUrl INSTANCE = new ShoppingError.ProductCardClickError.NullProductWebUrl();

         private NullProductWebUrl() {
         }
      }

      final class NullUnitId implements ShoppingError.ProductCardClickError {
         public static final ShoppingError.ProductCardClickError.NullUnitId INSTANCE = new ShoppingError.ProductCardClickError.NullUnitId();

         private NullUnitId() {
         }
      }

      final class NullProductId implements ShoppingError.ProductCardClickError {
         public static final ShoppingError.ProductCardClickError.NullProductId INSTANCE = new ShoppingError.ProductCardClickError.NullProductId();

         private NullProductId() {
         }
      }
   }

   /**
    * Four errors: missing unit id, product id or product web URL, plus FailedToLaunchUrl.
    */
   interface ShowProductInfoError extends ShoppingError {
      final class NullUnitId implements ShoppingError.ShowProductInfoError {
         public static final ShoppingError.ShowProductInfoError.NullUnitId INSTANCE = new ShoppingError.ShowProductInfoError.NullUnitId();

         private NullUnitId() {
         }
      }

      final class NullProductId implements ShoppingError.ShowProductInfoError {
         public static final ShoppingError.ShowProductInfoError.NullProductId INSTANCE = new ShoppingError.ShowProductInfoError.NullProductId();

         private NullProductId() {
         }
      }

      final class NullProductWebUrl implements ShoppingError.ShowProductInfoError {
         public static final ShoppingError.ShowProductInfoError.NullProductWebUrl INSTANCE = new ShoppingError.ShowProductInfoError.NullProductWebUrl();

         private NullProductWebUrl() {
         }
      }

      final class FailedToLaunchUrl implements ShoppingError.ShowProductInfoError {
         public static final ShoppingError.ShowProductInfoError.FailedToLaunchUrl INSTANCE = new ShoppingError.ShowProductInfoError.FailedToLaunchUrl();

         private FailedToLaunchUrl() {
         }
      }
   }

   /**
    * This group has a single error, CartEmptyError.
    */
   interface OpenCartError extends ShoppingError {
      final class CartEmptyError implements ShoppingError.OpenCartError {
         public static final ShoppingError.OpenCartError.CartEmptyError INSTANCE = new ShoppingError.OpenCartError.CartEmptyError();

         private CartEmptyError() {
         }
      }
   }
}
